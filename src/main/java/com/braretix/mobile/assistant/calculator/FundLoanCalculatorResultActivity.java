/*
 * Shows a repayment result for the chosen repayment method by switching fixed views on and off. It
 * computes nothing and reads no intent extras. onCreate loads the value array, then findViews
 * fills the spinner with labels from a parallel resource array, so each position maps to a code.
 * Picking an item stores its code and hides every result. The button then reveals the text and
 * table for code "1", "2" or "3".
 */
package com.braretix.mobile.assistant.calculator;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;

public class FundLoanCalculatorResultActivity extends AssistantActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener   {
	//还款方式 
	private Spinner repaymentWaySpinner;	
	private ArrayAdapter<CharSequence> arrayAdapter;
	private Button startCalculateButton;
	private TextView resultTextView;
	private TableLayout freeRepaymentTablelayout;
	private TableLayout matchInterestTablelayout;
	private TableLayout equalPrincipalTablelayout;
	
	/**
	 * Codes parallel to the repayment_way_key labels, indexed by spinner position. onClick
	 * compares them with "1", "2" and "3".
	 */
	private String[] repaymentWayValueArray;
	/**
	 * Null until the spinner first reports a selection.
	 */
	private String repaymentWayValue;
    private void findViews() {
    	resultTextView =(TextView)findViewById(R.id.result_textview);
    	freeRepaymentTablelayout =(TableLayout)findViewById(R.id.free_repayment_tablelayout);
    	matchInterestTablelayout =(TableLayout)findViewById(R.id.match_interest_tablelayout);
    	equalPrincipalTablelayout =(TableLayout)findViewById(R.id.equal_principal_tablelayout);
    	startCalculateButton =(Button)findViewById(R.id.repayment_start_calculator_button);
    	startCalculateButton.setOnClickListener(this);
    	repaymentWaySpinner = (Spinner)findViewById(R.id.repayment_way_spinner);
    	arrayAdapter = ArrayAdapter.createFromResource(  
    			this, R.array.repayment_way_key, android.R.layout.simple_spinner_item);     		
    	arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
    	repaymentWaySpinner.setAdapter(arrayAdapter);
    	// Preselects the third entry. Its code arrives through onItemSelected, not here.
    	repaymentWaySpinner.setSelection(2);
    	repaymentWaySpinner.setOnItemSelectedListener(this);
    }  
    private void initSpinnerValues() {
    	repaymentWayValueArray = getResources().getStringArray(R.array.repayment_way_value);
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent.getId()) {
		case R.id.repayment_way_spinner:
			repaymentWayValue = repaymentWayValueArray[position];
			// Hiding every result on a new choice stops a table from the earlier method from
			// showing until the button is pressed again.
			resultTextView.setVisibility(View.GONE);
			matchInterestTablelayout.setVisibility(View.GONE);
			equalPrincipalTablelayout.setVisibility(View.GONE);
			freeRepaymentTablelayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Each branch shows its own text and table and hides the other two tables. A code other
		// than "1", "2" or "3" changes nothing.
		switch(v.getId()) {
		case R.id.repayment_start_calculator_button:
			//按月等额本息
			if (repaymentWayValue.equals("1")) {
				resultTextView.setVisibility(View.VISIBLE);
				resultTextView.setText(getResources().getString(R.string.match_interest_repayment_result));
				matchInterestTablelayout.setVisibility(View.VISIBLE);
				equalPrincipalTablelayout.setVisibility(View.GONE);
				freeRepaymentTablelayout.setVisibility(View.GONE);
			}
			//按月等额本金
			if (repaymentWayValue.equals("2")) {
				resultTextView.setVisibility(View.VISIBLE);
				resultTextView.setText(getResources().getString(R.string.equal_principal_repayment_result));
				equalPrincipalTablelayout.setVisibility(View.VISIBLE);
				matchInterestTablelayout.setVisibility(View.GONE);
				freeRepaymentTablelayout.setVisibility(View.GONE);
			}
			//随机还款
			if (repaymentWayValue.equals("3")) {
				resultTextView.setVisibility(View.VISIBLE);
				resultTextView.setText(getResources().getString(R.string.free_repayment_result));
				freeRepaymentTablelayout.setVisibility(View.VISIBLE);
				equalPrincipalTablelayout.setVisibility(View.GONE);
				matchInterestTablelayout.setVisibility(View.GONE);
			}
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_loan_calculator_result);
		// Runs before findViews so the value array already exists when the spinner reports a
		// selection.
		initSpinnerValues();
		findViews();
	} 	

}
