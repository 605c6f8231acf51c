/*
 * Displays, in one scrolling text view, the month-by-month repayment text passed in the launching
 * intent's "detail" extra.
 */
package com.braretix.mobile.assistant.calculator;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;

/**
 * Shows the month-by-month repayment text that a result page hands over as "detail".
 */
public class MonthRepaymentDetailActivity extends AssistantActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_repayment_result);
		TextView detailText = (TextView) findViewById(R.id.month_repayment_detail_text);
		// Lets a long schedule scroll inside the text view itself, with no surrounding scroll
		// container.
		detailText.setMovementMethod(new ScrollingMovementMethod());
		detailText.setText(getIntent().getStringExtra("detail"));
	}

}
