/*
 * FAQ list from action getFAQ, shown as question over answer.
 */
package ir.synerel.gem;

public class FAQActivity extends JsonListActivity {

    public FAQActivity() {
        super("getFAQ", "question", "answer");
    }
}
