/*
 * Comments screen built on JsonListActivity. It lists getComments results as name over comment, in
 * its own layout that adds a name and comment form. Sending posts SendComment. On a success status
 * it clears only the comment box, keeping the name, and calls load to fetch the list again.
 */
package ir.synerel.gem;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ir.synerel.gem.Classes.PostJsonTask;
import ir.synerel.gem.Classes.S;

// The users' comments, and a form that sends one
public class CommentActivity extends JsonListActivity {
    EditText etName, etComment;

    public CommentActivity() {
        super("getComments", "name", "comment");
    }

    @Override
    int layout() {
        return R.layout.activity_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super sets the content view and starts the first load, so the form views below can be
        // found only after it.
        super.onCreate(savedInstanceState);
        etName = (EditText) findViewById(R.id.et_name);
        etComment = (EditText) findViewById(R.id.et_comment);
        S.setTypeFace(etName);
        S.setTypeFace(etComment);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-blank before anything is sent.
                if (S.isEmpty(etName, etComment)) {
                    return;
                }
                new PostJsonTask(CommentActivity.this, "action", "SendComment", "name", etName.getText().toString(), "comment", etComment.getText().toString()) {
                    @Override
                    protected void onResult(String result) {
                        if (S.success(result) != null) {
                            etComment.setText("");
                            load();
                        }
                    }
                }.execute();
            }
        });
    }
}
