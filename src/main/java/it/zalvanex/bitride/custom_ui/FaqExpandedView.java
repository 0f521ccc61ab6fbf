/*
 * A FAQ row that shows a question and its answer in expanded form. The constructor inflates the
 * expanded layout into this view, binds the child views and applies the regular font. A tap on the
 * question area posts a ShowFaqExpandedLayoutEvent on the default EventBus. Callers fill in the
 * texts through the setters and call setFaqExpandedVisualization to switch the icon and the
 * question colour.
 */
package it.zalvanex.bitride.custom_ui;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.zalvanex.bitride.R;
import it.zalvanex.bitride.events.ShowFaqExpandedLayoutEvent;
import it.zalvanex.bitride.utils.BitrideFonts;

import org.greenrobot.eventbus.EventBus;

public class FaqExpandedView extends PercentRelativeLayout {

    @BindView(R.id.item_support_faq_question_layout)
    PercentRelativeLayout faqQuestionLayout;
    @BindView(R.id.item_support_faq_question_text)
    TextView faqQuestionText;
    @BindView(R.id.item_support_faq_answer_text)
    TextView faqAnswerText;
    @BindView(R.id.item_support_button_image)
    ImageView buttonImage;


    public FaqExpandedView(Context context) {
        super(context);
        // Passing this as the root attaches the layout's views directly to this view, and the
        // returned root is this view, so binding has to come after inflation.
        View rootView = inflate(context, R.layout.layout_support_faq_expanded,this);
        ButterKnife.bind(this,rootView);
        faqQuestionText.setTypeface(BitrideFonts.getRegularTypeface(context));
        faqAnswerText.setTypeface(BitrideFonts.getRegularTypeface(context));
        // The event is posted with fixed arguments, so it carries nothing that identifies this
        // particular row.
        faqQuestionLayout.setOnClickListener(v -> EventBus.getDefault().post(new ShowFaqExpandedLayoutEvent(-1, 0f)));
    }

    public void setQuestionText(String questionText){
        this.faqQuestionText.setText(questionText);
    }

    public void setAnswerText(String answerText){
        this.faqAnswerText.setText(answerText);
    }

    public void setFaqExpandedVisualization(){
        buttonImage.setImageResource(R.drawable.icon_minus);
        faqQuestionText.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
