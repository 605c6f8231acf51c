/*
 * Computes how repaying a mortgage early, in part or in full, changes its payments, and passes the
 * figures to a result screen. onCreate writes the current year and month into both date fields,
 * then wires the views, spinners and date picker. Spinner callbacks store the chosen term and rate
 * values. The calculate button reads the form into fields, and calculate() amortizes the loan up
 * to the planned month before applying one of three outcomes. The rounded strings then go as
 * Intent extras to MortgageCalculateResultActivity.
 */
package com.braretix.mobile.assistant.calculator;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.lisenter.DateTimePickerListener;
import com.braretix.mobile.assistant.util.CalculatorUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

import java.util.Calendar;

public class EarlyRepaymentCalcuatorActivity extends AssistantActivity implements AdapterView.OnItemSelectedListener, 
	View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private int currentYear, currentMonth, currentDay;
	private Button firstTimePaymentButton;
	private Button expectedTimeEarlyPaymentButton;
	private EditText firstDateDisplay;
	private EditText expectedDateDisplay;
	private DateTimePickerListener dateTimePickerListener;
	private String currentDateStr;
	
	private Spinner originalLoanPeriodSpinner;
	private ArrayAdapter<CharSequence> arrayAdapter;
	private Spinner loanInterestSpinner;
	/**
	 * Hold the value-array entry at the position chosen in each spinner; they stay null until
	 * onItemSelected runs, and onClick then substitutes 0.
	 */
	private String originalLoanPeriodVal;
	private String loanInterestVal;
	private String[] originalLoanPeriodValueArray;
	private String[] loanInterestValueArray;
	
	private EditText loanTotalText;
	private String loanTotalVal;
	private RadioGroup loanType1Group;
	private RadioGroup loanType2Group;
	private RadioButton loanTypeFundLoanRadio;
	private RadioButton loanTypeCommercialRadio;
	private RadioButton loanTypeRepaymentAllRadio;
	private RadioButton loanTypeRepaymentPartRadio;
	
	private LinearLayout repaymentPartInputLayout;
	private EditText repaymentPartInputText;
	private String repaymentPartInputVal;
	private String firstTimePaymentVal;
	private String expectedTimeEarlyPaymentVal;
	private RadioButton treatmentWay1Radio;
	
	private Button startCalculateButton;
	
	/**
	 * Reads the date, partial-amount and radio state that onClick stores just before calling, so
	 * it must not be called before those fields are set. It returns null after a toast when the
	 * dates clash with the term or a partial amount is missing. loanTotal is in currency units and
	 * totalMonths is the original term in months.
	 */
	private ERCalResult calculate(double loanTotal, double totalMonths, int interestIndex) {
		ERCalResult result = new ERCalResult();
		
		// Monthly rate is the annual value from CalculatorUtil for the rate index, the loan kind
		// (2 for the fund radio, 1 for commercial) and a term bucket (10 above 60 months, 3
		// otherwise), divided by 12.
		double interestVal = 0;
		if (loanTypeFundLoanRadio.isChecked()) {
			if (totalMonths > 60) {
				interestVal = CalculatorUtil.getInterestVal(this, interestIndex, 2, 10)/12;
			} else {
				interestVal = CalculatorUtil.getInterestVal(this, interestIndex, 2, 3)/12;
			}
		}
		if (loanTypeCommercialRadio.isChecked()) {
			if (totalMonths > 60) {
				interestVal = CalculatorUtil.getInterestVal(this, interestIndex, 1, 10)/12;
			} else {
				interestVal = CalculatorUtil.getInterestVal(this, interestIndex, 1, 3)/12;
			}
		}
		
		String[] expectedPaymentSplit = expectedTimeEarlyPaymentVal.split("-");
		String expectedYear = expectedPaymentSplit[0];
		String expectedMonth = expectedPaymentSplit[1];
		
		String[] firstPaymentSplit = firstTimePaymentVal.split("-");
		// Dates become month counts, year*12+month. First 2015-3 gives 24183 and expected 2017-5
		// gives 24209, so 26 installments count as paid. Non-numeric parts throw
		// NumberFormatException, which onClick catches.
		int expectedMonths = Integer.parseInt(expectedPaymentSplit[0]) * 12 + Integer.parseInt(expectedPaymentSplit[1]);
		int firstMonths = Integer.parseInt(firstPaymentSplit[0]) * 12 + Integer.parseInt(firstPaymentSplit[1]);
		int yhkqNum = expectedMonths - firstMonths;
		
		// The planned month may not come before the first payment or after the end of the original
		// term.
		if ((yhkqNum < 0) || (yhkqNum > totalMonths)) {
			ToastUtil.show(this, "预计提前还款时间与第一次还款时间有矛盾，请查实");
			return null;
		}
		// 等额本息公式
		double monthlyPayment = loanTotal * interestVal * Math.pow(1 + interestVal, totalMonths) / (Math.pow(1 + interestVal, totalMonths) - 1);
		
		// 原贷款还款情况
		double nowYhkye = 0;
		// Sum of every installment under the original plan; the interest-saved figures subtract
		// amounts paid from it.
		double originalTotal = monthlyPayment * totalMonths;
		
		// Original last payment: first 2015-3 (24183) with 240 months gives 24421, year
		// floor(24421/12)=2035, month 24421%12+1=2, so Feb 2035. One is subtracted because the
		// first payment is itself payment one, and one more because the month is 1-based.
		// Math.floor returns a double, so the year text carries a decimal part.
		String nowYzhhkq = Math.floor((firstMonths + totalMonths - 2) / 12) + "年"
						+ ((firstMonths + totalMonths - 2) % 12 + 1) + "月";
		
		// 计算已还款总额
		double yhkze = monthlyPayment * yhkqNum;
		double yhlxe = 0;
		// Each month, interest is charged on the remaining principal, loanTotal-nowYhkye. The rest
		// of the installment reduces principal, so yhlxe ends as interest paid and nowYhkye as
		// principal repaid.
		for (int i=1; i<=yhkqNum; i++) {
			yhlxe += (loanTotal - nowYhkye) * interestVal;
			nowYhkye += (monthlyPayment - ((loanTotal - nowYhkye) * interestVal));
		}
		
		double xyqyhke = 0d;
		double jslxzc = 0d;
		String xdzhhkq = "";
		double gyyihke = 0d;
		String jsjgts = "";
		if (loanTypeRepaymentPartRadio.isChecked()) {
			if (StringUtil.isBlank(repaymentPartInputVal)) {
				ToastUtil.show(this, "请输入部分提前还款额度");
				return null;
			} else {
				double partRepaymentAmount = Double.parseDouble(repaymentPartInputVal) * 10000;
				// Remaining principal plus one month's interest on it.
				double totalRepay = (loanTotal - nowYhkye) * (1 + interestVal);
				// If the partial amount plus this month's installment covers that, only the
				// message is set here. The block at 160 then treats the case as full repayment
				// because jsjgts is no longer empty.
				if (partRepaymentAmount + monthlyPayment >= totalRepay) {
					jsjgts = "您的提前还款额已足够还清所欠贷款！";
				} else {
					// From here nowYhkye includes the installment of the repayment month, and
					// gyyihke is what is paid that month: partial amount plus installment.
					nowYhkye += monthlyPayment;
					gyyihke = partRepaymentAmount + monthlyPayment;
					if (treatmentWay1Radio.isChecked()) {
						// 缩短还款年限
						double nowYhlxe = partRepaymentAmount + nowYhkye;
						int payNum = 0;
						// Keeps the old installment and steps month by month, adding its principal
						// share to the running total, until the total exceeds loanTotal; payNum
						// counts those steps.
						while (nowYhlxe <= loanTotal) {
							nowYhlxe = nowYhlxe + monthlyPayment - (loanTotal - nowYhlxe) * interestVal;
							payNum++;
						}
						payNum = payNum - 1;
						// New installment by the same annuity formula, over payNum months, on what
						// remains after the partial amount.
						xyqyhke = (loanTotal - nowYhkye - partRepaymentAmount) * (Math.pow(1 + interestVal, payNum) * interestVal)
								/ (Math.pow(1 + interestVal, payNum) - 1);
						// Interest saved: original total minus installments already paid, this
						// month's payment and all new installments.
						jslxzc = originalTotal - yhkze - gyyihke - payNum * xyqyhke;
						
						// New last payment, by the same month arithmetic as the original end date,
						// counted payNum months on from the planned month.
						xdzhhkq = Math.floor((Integer.parseInt(expectedYear) * 12 + Integer.parseInt(expectedMonth) + payNum - 2) / 12) +
								"年" + ((payNum + (Integer.parseInt(expectedYear) * 12 + Integer.parseInt(expectedMonth)) - 2) % 12 + 1) + "月";
					} else {
						// 调整时年限，新月供=（剩余本金-已还款金额）x月利率x（1+月利率）^对应月份 /[（1+月利率）^对应月份-1]
						xyqyhke = (loanTotal - nowYhkye - partRepaymentAmount)
								* (Math.pow(1 + interestVal, totalMonths - yhkqNum) * interestVal)
								/ (Math.pow(1 + interestVal, totalMonths - yhkqNum) - 1);
						// Keeping the term, the new installment spreads the remaining balance over
						// totalMonths-yhkqNum months, and the end date stays the original one.
						jslxzc = originalTotal - yhkze - gyyihke - (totalMonths - yhkqNum)
								* xyqyhke;
						xdzhhkq = nowYzhhkq;
					}
				}
			}
		}
		
		// Full repayment, chosen by radio or by an overlarge partial amount. One payment of
		// remaining principal plus a month's interest, no later installments, and the loan ends in
		// the planned month.
		if (loanTypeRepaymentAllRadio.isChecked() || !"".equals(jsjgts)) {
			gyyihke = (loanTotal - nowYhkye) * (interestVal + 1);
			xyqyhke = 0d;
			jslxzc = originalTotal - yhkze - gyyihke;
			xdzhhkq = expectedYear + "年" + expectedMonth+ "月";
		}
		
		// Every amount is passed to saveNDecimalPlaces with 0 and kept as a string for the Intent
		// extras.
		result.ykhke = CalculatorUtil.saveNDecimalPlaces(monthlyPayment, 0);
		result.yhkze = CalculatorUtil.saveNDecimalPlaces(yhkze, 0);
		result.yhlxe = CalculatorUtil.saveNDecimalPlaces(yhlxe, 0);
		result.gyyihke = CalculatorUtil.saveNDecimalPlaces(gyyihke, 0);
		result.xyqyhke = CalculatorUtil.saveNDecimalPlaces(xyqyhke, 0);
		result.jslxzc = CalculatorUtil.saveNDecimalPlaces(jslxzc, 0);
		result.yzhhkq = CalculatorUtil.replaceTimeDotZero(nowYzhhkq);
		result.xdzhhkq = CalculatorUtil.replaceTimeDotZero(xdzhhkq);
		result.jsjgts = jsjgts;
		
		return result;
	}

	/**
	 * Must run after onCreate sets currentDateStr, which it writes into both date fields. It
	 * registers this activity with both radio groups, the button and both spinners. Spinners
	 * display the key arrays while onItemSelected reads the value arrays by the same position, so
	 * each pair must match in order and length. 13 and 2 are the starting positions.
	 */
	private void findViews() {
		repaymentPartInputLayout = (LinearLayout) findViewById(R.id.repayment_part_input_layout);
		loanTotalText = (EditText) findViewById(R.id.loan_total);
		repaymentPartInputText = (EditText) findViewById(R.id.repayment_part_input_text);
		
        loanType1Group = (RadioGroup) findViewById(R.id.loan_type1);
        loanType1Group.setOnCheckedChangeListener(this);
        loanType2Group = (RadioGroup) findViewById(R.id.loan_type2);
        loanType2Group.setOnCheckedChangeListener(this);
		loanTypeFundLoanRadio = (RadioButton) findViewById(R.id.loan_type_fund_loan);
		loanTypeCommercialRadio = (RadioButton) findViewById(R.id.loan_type_commercial);
		loanTypeRepaymentAllRadio = (RadioButton) findViewById(R.id.loan_type_repayment_all);
		loanTypeRepaymentPartRadio = (RadioButton) findViewById(R.id.loan_type_repayment_part);
		treatmentWay1Radio = (RadioButton) findViewById(R.id.treatment_way1);
		startCalculateButton = (Button) findViewById(R.id.early_repayment_start_calculate);
		startCalculateButton.setOnClickListener(this);
		
    	firstDateDisplay = (EditText) findViewById(R.id.first_date_display);
    	firstDateDisplay.setText(currentDateStr);
    	expectedDateDisplay = (EditText) findViewById(R.id.expected_date_display);
    	expectedDateDisplay.setText(currentDateStr);
    	
		originalLoanPeriodValueArray = getResources().getStringArray(R.array.load_period_value);
		loanInterestValueArray = getResources().getStringArray(R.array.interest_rate_value);

        originalLoanPeriodSpinner = (Spinner) findViewById(R.id.original_loan_period_spinner);
        arrayAdapter = ArrayAdapter.createFromResource(this, R.array.load_period_key, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        originalLoanPeriodSpinner.setAdapter(arrayAdapter);
        originalLoanPeriodSpinner.setSelection(13);
        originalLoanPeriodSpinner.setOnItemSelectedListener(this);

        loanInterestSpinner = (Spinner) findViewById(R.id.loan_interest_spinner);
        arrayAdapter = ArrayAdapter.createFromResource(this, R.array.interest_rate_key, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        loanInterestSpinner.setAdapter(arrayAdapter);
        loanInterestSpinner.setSelection(2);
        loanInterestSpinner.setOnItemSelectedListener(this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the full and part radios have cases; the loan-kind radios change nothing here. The
		// partial-amount input is shown only for part repayment.
		switch(checkedId) {
		case R.id.loan_type_repayment_all:
			repaymentPartInputLayout.setVisibility(View.GONE);
			break;
		case R.id.loan_type_repayment_part:
			repaymentPartInputLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.early_repayment_start_calculate:
			// The form text goes into fields, not parameters, because calculate reads the partial
			// amount and both dates from them.
			loanTotalVal = loanTotalText.getText().toString();
			repaymentPartInputVal = repaymentPartInputText.getText().toString();
			firstTimePaymentVal = firstDateDisplay.getText().toString();
			expectedTimeEarlyPaymentVal = expectedDateDisplay.getText().toString();
			try {
				if (StringUtil.isBlank(loanTotalVal)) {
					ToastUtil.show(this, "请输入房贷总额度");
					return;
				} else {
					// The loan amount is entered in units of 10000, so 50 becomes 500000.
					ERCalResult r = calculate(Double.parseDouble(loanTotalVal) * 10000,
							(!StringUtil.isBlank(originalLoanPeriodVal)) ? Double.parseDouble(originalLoanPeriodVal) : 0,
							(!StringUtil.isBlank(loanInterestVal)) ? Integer.parseInt(loanInterestVal) : 0);
					// Null means calculate has already shown its own toast, so nothing opens.
					if (r != null) {
						Intent i = new Intent(this, MortgageCalculateResultActivity.class);
						i.putExtra(AssistantAppConstant.CALCULATE_RESULT_PAGE, AssistantAppConstant.EARLY_PAYMENT_RESULT_PAGE);
						i.putExtra("ykhke", r.ykhke);
						i.putExtra("yzhhkq", r.yzhhkq);
						i.putExtra("yhkze", r.yhkze);
						i.putExtra("yhlxe", r.yhlxe);
						i.putExtra("gyyihke", r.gyyihke);
						i.putExtra("xyqyhke", r.xyqyhke);
						i.putExtra("jslxzc", r.jslxzc);
						i.putExtra("yzhhkq", r.yzhhkq);
						i.putExtra("xdzhhkq", r.xdzhhkq);
						i.putExtra("jsjgts", r.jsjgts);
						
						startActivity(i);
					}
				}
			} catch (NumberFormatException e) {
				// Also catches parse failures raised inside calculate.
				ToastUtil.show(this, getResources().getString(R.string.number_format_exception_str));
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.early_repayment_calculator);
		// 显示时间
		Calendar c = Calendar.getInstance();
		currentYear = c.get(Calendar.YEAR);
		currentMonth = c.get(Calendar.MONTH);
		currentDay = c.get(Calendar.DAY_OF_MONTH);
		currentDateStr = currentYear + "-" + (currentMonth + 1); 
		findViews();
		
		// add button listener
		dateTimePickerListener = new DateTimePickerListener(this, currentYear, currentMonth, currentDay);
		firstTimePaymentButton = (Button) findViewById(R.id.first_time_payment);
		firstTimePaymentButton.setOnClickListener(dateTimePickerListener);
		expectedTimeEarlyPaymentButton = (Button) findViewById(R.id.expected_time_early_payment);
		expectedTimeEarlyPaymentButton.setOnClickListener(dateTimePickerListener);
	}

	/**
	 * Plain holder for calculate's formatted output. ykhke is the installment and yhkze the amount
	 * paid so far. yhlxe is interest paid and gyyihke the payment in the repayment month. xyqyhke
	 * is the new installment and jslxzc the interest saved. yzhhkq and xdzhhkq are the old and new
	 * end dates, and jsjgts is the full-clearance message.
	 */
	class ERCalResult {
		String ykhke;
		String yzhhkq;
		String yhkze;
		String yhlxe;
		String gyyihke;
		String xyqyhke;
		String jslxzc;
		String xdzhhkq;
		String jsjgts;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		// The id is ignored: each dialog request gets a date picker opened at today's date,
		// reporting through the shared listener's callback.
		return new DatePickerDialog(this, dateTimePickerListener.mDateSetListener,
	            		currentYear, currentMonth, currentDay);
    }
	
	// Stores the value matching the chosen spinner entry
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
		// Only the two known spinners are handled; any other parent leaves both stored values
		// unchanged.
		switch (parent.getId()) {
			case R.id.original_loan_period_spinner:
				originalLoanPeriodVal = originalLoanPeriodValueArray[position];
				break;
			case R.id.loan_interest_spinner:
				loanInterestVal = loanInterestValueArray[position];
				break;
			default:
		}
	}

	/**
	 * The last stored value is kept when the selection clears.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
