/*
 * Collects mortgage inputs from spinners and text fields, computes both an equal-installment plan
 * and an equal-principal plan, and passes the formatted figures to MortgageCalculateResultActivity
 * as Intent extras. Each spinner's position is mapped through a parallel value array, loaded in
 * initSpinnerValues, into the loanTypeValue, ltvValue, mortgageYearValue and interestRateValue
 * fields. startCalculate parses those fields when the calculate button is clicked. The radio group
 * switches between a unit-price-and-area panel and a total-loan panel, and loan type "3" shows the
 * two ratio fields of a combined loan. Results with an E suffix come from the month-by-month
 * equal-principal loop; the others come from the fixed monthly payment.
 */
package com.braretix.mobile.assistant.calculator;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.util.CalculatorUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

/**
 * Registers itself as the listener for its spinners, button and radio group; each callback
 * dispatches on the view id.
 */
public class MatchInterestRepaymentActivity extends AssistantActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener  {
	
	private static final String TAG = "MatchInterestRepaymentActivity";
	
	/**
	 * Reused for every spinner in findViews, so after setup it holds the interest-rate adapter.
	 */
	private ArrayAdapter<CharSequence> arrayAdapter;
	
	private RelativeLayout totalLoanRelativelayout;
	private LinearLayout areaPriceLinearlayout;
	
	private RadioGroup calculateMethodRadioGroup;
	private RadioButton totalLoanRadioButton;
	private RadioButton areaPriceRadiobutton;
	
	//贷款类型及其Spinner
	private Spinner loanTypeSpinner;
	/**
	 * Each ...Value field holds the entry of the matching ...ValueArray at the spinner's selected
	 * position, and stays null until that spinner reports a selection.
	 */
	private String loanTypeValue;
	private String loanTypeValueArray[];
	
	//贷款成数及其Spinner
	private Spinner ltvSpinner;
	private String ltvValue;
	private String ltvValueArray[];
	
	//还款年限及其Spinner
	private Spinner mortgageYearSpinner;
	private String mortgageYearValue;
	private String mortgageYearValueArray[];
	
	//利率及其Spinner
	private Spinner interestRateValueSpinner;
	private String interestRateValue;
	private String interestRateValueArray[];
	
	private EditText priceEditText;
	private String priceValue;
	private EditText areaEditText;
	private String areaValue;
	private EditText loansEditText;
	private String loansValue;
	private LinearLayout combinedRatioLayout;
	
	private EditText commercialRatioText;
	private EditText fundloanRatioText;
	private TextView combinedRatioText;
	
	private Button startCalculateButton;
	
	private TextView titleView;
	
	private void findViews() {
		//标题
		titleView = (TextView) findViewById(R.id.match_interest_title_view);
		
		//单价输入框
		priceEditText = (EditText) findViewById(R.id.price_edittext);
		
		combinedRatioText = (TextView) findViewById(R.id.combined_ratio_text);
		
		//面积输入框
		areaEditText = (EditText) findViewById(R.id.area_edittext);
		
		//贷款总额输入框
		loansEditText = (EditText) findViewById(R.id.loans_edittext);
		
		//商贷比例及公积金比例输入框
		commercialRatioText = (EditText) findViewById(R.id.commercial_ratio_text);
		fundloanRatioText = (EditText) findViewById(R.id.fundloan_ratio_text);
		
		combinedRatioLayout = (LinearLayout) findViewById(R.id.combined_ratio_layout);
		
		areaPriceLinearlayout = (LinearLayout) findViewById(R.id.area_price_tablelayout);
		totalLoanRelativelayout = (RelativeLayout) findViewById(R.id.total_loan_linerlayout);
		
		//计算按钮
		startCalculateButton = (Button) findViewById(R.id.match_interest_start_calculate);
		startCalculateButton.setOnClickListener(this);
		
		//radiobutton
		totalLoanRadioButton = (RadioButton) findViewById(R.id.total_loan_radio_button);
		areaPriceRadiobutton = (RadioButton) findViewById(R.id.area_price_radiobutton);
		
		//计算方式的单选组件
		calculateMethodRadioGroup = (RadioGroup) findViewById(R.id.calculate_method_radiogroup);
		calculateMethodRadioGroup.setOnCheckedChangeListener(this);
		
		//贷款类型的下拉选择框
		loanTypeSpinner = (Spinner) findViewById(R.id.loan_type);
		// The spinner shows the *_key array while onItemSelected reads the same position from the
		// *_value array, so each key/value pair of arrays must keep the same order and length.
		arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.loan_type_key, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		loanTypeSpinner.setAdapter(arrayAdapter);
		loanTypeSpinner.setOnItemSelectedListener(this);
		
		//贷款成数的下拉选择框
		ltvSpinner = (Spinner) findViewById(R.id.ltv);
		arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.ltv_key, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ltvSpinner.setAdapter(arrayAdapter);
		// The default position is set before the listener is attached; Android still reports the
		// initial selection to onItemSelected once the spinner is laid out, which fills ltvValue
		// before the first click.
		ltvSpinner.setSelection(2);
		ltvSpinner.setOnItemSelectedListener(this);
		
		
		//还款年限的下拉选择框
		mortgageYearSpinner = (Spinner) findViewById(R.id.mortgage_year);
		arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.mortgage_year_key, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mortgageYearSpinner.setAdapter(arrayAdapter);
		mortgageYearSpinner.setSelection(9);
		mortgageYearSpinner.setOnItemSelectedListener(this);
		
		//利率的下拉选择框
		interestRateValueSpinner = (Spinner) findViewById(R.id.interest_rate);
		arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.interest_rate_key, android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		interestRateValueSpinner.setAdapter(arrayAdapter);
		interestRateValueSpinner.setSelection(2);
		interestRateValueSpinner.setOnItemSelectedListener(this);
	}
	
	
	/**
	 * 等额本息还款计算方式
	 * @param rate
	 * @param amount
	 * @param month
	 * @return
	 */
	private double getMatchInterestMonthMoney(double rate, double amount, int month){
		// The annual rate becomes a monthly rate r, and the annuity formula
		// amount·r·(1+r)^n/((1+r)^n−1) gives the fixed payment. Example: rate 0.06, amount 100000,
		// 12 months gives r = 0.005 and (1.005)^12 ≈ 1.06168, so the payment is ≈ 8606.64. A rate
		// of 0 makes the fraction 0/0 and yields NaN.
		rate = rate/12;
		return amount*rate*Math.pow((1+rate), month)/(Math.pow((1+rate), month)-1.00);
		
	}
	
	
	/**
	 * 等额本金还款计算方式
	 * @param rate
	 * @param amount
	 * @param month
	 * @param i 第几个月
	 * @return
	 */
	private double getEqualPrincipalMonthMoney(double rate, double amount, int month, 
			double i){
		// i counts the months already repaid, starting at 0: fixed principal amount/month plus
		// monthly interest on the balance left. Example: 120000 over 12 months at 0.06 gives 10000
		// + 0.005·120000 = 10600 for i=0, and 10000 + 0.005·10000 = 10050 for i=11.
		return amount/month+rate/12*(amount-i*(amount/month));
		
	}
	
	private void initSpinnerValues() {
		// Must run before any spinner callback, because onItemSelected indexes these arrays by
		// position.
		loanTypeValueArray = getResources().getStringArray(R.array.loan_type_value);
		ltvValueArray = getResources().getStringArray(R.array.ltv_value);
		
		mortgageYearValueArray = getResources().getStringArray(R.array.mortgage_year_value);
		interestRateValueArray = getResources().getStringArray(R.array.interest_rate_value);
		
	}
	
	/**
	 * Reads the three text fields on every click. A blank required field shows a toast and returns
	 * early, except a blank total loan, which only clears canCalculate.
	 */
	private void startCalculate() {
		priceValue = priceEditText.getText().toString();
		areaValue = areaEditText.getText().toString();
		loansValue = loansEditText.getText().toString();
		double loanTotal, repaymentTotal, firstRepayment, monthRepayment, 
				interestPayment;
		String houseTotal, houseTotalE, monthRepaymentE;
		double loanTotalE, repaymentTotalE, firstRepaymentE, interestPaymentE;
		boolean canCalculate = true;
		

		try {
			// A null value, meaning the spinner has not reported yet, or non-numeric text throws
			// NumberFormatException, which the catch at the end turns into a toast.
			int mortgageYears = Integer.parseInt(mortgageYearValue);
			int months = mortgageYears * 12;
			int loanTypeIndex = Integer.parseInt(loanTypeValue);
			int interestRateIndex = Integer.parseInt(interestRateValue);
			double price = 0.0, area = 0.0, totalPrice = 0.0, loanAmount = 0.0, interestRate; 
			// The placeholder house totals stay in place wherever no price and area are available.
			houseTotal = "略";
			loanTotal = 0.0;
			repaymentTotal = 0.0;
			firstRepayment = 0.0;
			monthRepayment =  0.0;
			interestPayment = 0.0;
			houseTotalE = "略";
			monthRepaymentE = "";
			loanTotalE = 0.0;
			repaymentTotalE = 0.0;
			firstRepaymentE = 0.0;
			interestPaymentE = 0.0;
			double ltvValueD = 0.0;
			
			// A blank ltv leaves the ratio at 0, which only matters on the price-and-area path.
			if(!StringUtil.isBlank(ltvValue)) {
				ltvValueD = Double.parseDouble(ltvValue);
			}
			
			//混合型贷款
			if (loanTypeIndex == 3) {
				// Combined loan: the commercial and fund ratio fields are used directly as the two
				// loan amounts. Each amount is computed with its own rate, and the two results are
				// added.
				String commercialRatio = commercialRatioText.getText().toString();
				String fundLoanRatio = fundloanRatioText.getText().toString();
				
				commercialRatio = CalculatorUtil.filterStartDot(commercialRatio);
				fundLoanRatio = CalculatorUtil.filterStartDot(fundLoanRatio);
				
				// The commercial field is checked first, so with both fields blank only its toast
				// shows; no result page opens.
				if(StringUtil.isBlank(commercialRatio)) {
					ToastUtil.show(this, "混合型贷款请填写商贷比例");
					commercialRatioText.setFocusable(true);
					return;
				}
				
				if(StringUtil.isBlank(fundLoanRatio)) {
					ToastUtil.show(this, "混合型贷款请填写公积金比例");
					fundloanRatioText.setFocusable(true);
					return;
				}
				
				double commercialRatioD = 0.0;
				if(!StringUtil.isBlank(commercialRatio)) {
					commercialRatioD = Double.parseDouble(commercialRatio);
				}
				
				double fundLoanRatioD = 0.0;
				if(!StringUtil.isBlank(fundLoanRatio)) {
					fundLoanRatioD = Double.parseDouble(fundLoanRatio);
				}

				// A plain sum of the two field values, with no ×10000 scaling as used on the
				// total-loan panel.
				loanTotal = commercialRatioD + fundLoanRatioD;
				
				// The same rate index and term are used for both parts; only the type argument
				// differs, 1 for the commercial part and 2 for the fund part.
				double commercialInterestVal = CalculatorUtil.getInterestVal(this, interestRateIndex, 1, 
						mortgageYears);
				double fundInterestVal = CalculatorUtil.getInterestVal(this, interestRateIndex, 2, 
						mortgageYears);

				repaymentTotalE = 0.0;
				loanTotalE = loanTotal;
				// Adds both parts' equal-principal payments per month into the total and appends
				// one schedule line per month, e.g. "1月,10600(元)".
				for(int i=0; i<months; i++) {
					double commercialMonthMoney = getEqualPrincipalMonthMoney(commercialInterestVal, commercialRatioD, months, i);
					double fundMonthMoney = getEqualPrincipalMonthMoney(fundInterestVal, fundLoanRatioD, months, i);
					double monthMoney = commercialMonthMoney + fundMonthMoney;
					repaymentTotalE += monthMoney;
					
					monthRepaymentE += i+1 + "月," + CalculatorUtil.saveNDecimalPlaces(monthMoney, 0) + "(元)\n";
					
				}
				
				// The fixed payments of the two parts are added; total repayment is that sum ×
				// months, and interest is total minus the combined principal.
				double monthMoney = getMatchInterestMonthMoney(commercialInterestVal, commercialRatioD, months);
				monthMoney += getMatchInterestMonthMoney(fundInterestVal, fundLoanRatioD, months);
				monthRepayment = monthMoney;
				repaymentTotal = monthMoney * months;
				firstRepayment = 0.0;
				interestPayment = repaymentTotal - loanTotal;
				
				firstRepaymentE = 0.0;
				interestPaymentE = repaymentTotalE - loanTotal;
				
				houseTotalE = "略";
				
				houseTotal = "略"; 
				
			} else {
				//获取利率
				interestRate = CalculatorUtil.getInterestVal(this, interestRateIndex, loanTypeIndex, 
						mortgageYears);
				
				//按单价面积计算
				if (areaPriceRadiobutton.isChecked()) {
					//如果单价没有填写
					if(StringUtil.isBlank(priceValue)) {
						// Price is checked before area, so with both blank only the price toast
						// appears and the method returns.
						ToastUtil.show(this, "请填写单价信息");
						priceEditText.setFocusable(true);
						return;
					} else if(StringUtil.isBlank(areaValue)) {
						//如果面积没有填写
						ToastUtil.show(this, "请填写面积信息");
						areaEditText.setFocusable(true);
						return;
					}

					
					if(!StringUtil.isBlank(priceValue)) {
						price = Double.parseDouble(priceValue);
					}
					
					if(!StringUtil.isBlank(areaValue)) {
						area = Double.parseDouble(areaValue);
					}
					
					if(!StringUtil.isBlank(loansValue)) {
						loanAmount = Double.parseDouble(loansValue);
					}
					
					// The loans field is parsed here but not used on this path; the loan comes
					// from price, area and ltv.
					totalPrice = price * area;
					
					houseTotal = CalculatorUtil.saveNDecimalPlaces(totalPrice, 0);
					houseTotalE = CalculatorUtil.saveNDecimalPlaces(totalPrice, 0);
					
					// ltv is read in tenths: price 10000, area 100 and ltv "7" give a total of
					// 1000000, a loan of 700000 and a down payment of 300000.
					loanTotal = area * price * (ltvValueD / 10);
					firstRepayment = totalPrice - loanTotal;
					firstRepaymentE = firstRepayment;
				} else { //贷款总额方式计算
					//如果贷款总额没有填写
					if(StringUtil.isBlank(loansValue)) {
						// A blank total keeps loanAmount at 0 and the calculation below still
						// runs; only the navigation at the end is skipped.
						ToastUtil.show(this, "请填写贷款总额");
						loansEditText.setFocusable(true);
						canCalculate = false;
					} else {
						loanAmount = Double.parseDouble(loansValue);
					}
					// The input is scaled by 10000, so typing 50 gives a loan of 500000.
					loanTotal = loanAmount * 10000;
					firstRepayment = 0.0;
					firstRepaymentE = 0.0;
					houseTotal = "略"; 
					houseTotalE = "略";
				}
				
				repaymentTotalE = 0.0;
				loanTotalE = loanTotal;
				// Each month's equal-principal payment is rounded to two decimals before it is
				// formatted into the schedule, while the unrounded value goes into the total.
				for(int i=0; i<months; i++) {
					double monthMoney = getEqualPrincipalMonthMoney(interestRate, loanTotalE, months, i);
					repaymentTotalE += monthMoney;
					
					monthRepaymentE += i+1 + "月," + 
					CalculatorUtil.saveNDecimalPlaces(Math.round(monthMoney * 100) / 100d, 0) + "(元)\n";
				}
				
				// The same annuity result serves as the displayed monthly payment, and × months
				// gives the total repayment.
				monthRepayment = getMatchInterestMonthMoney(interestRate, loanTotal, months);
				repaymentTotal = monthRepayment * months;
				// Rounded to the fen here; the extras below round it to whole yuan.
				interestPayment = Math.round((repaymentTotal - loanTotal) * 100) / 100d;
				
				// Interest for the equal-principal plan is the loop total minus the same
				// principal.
				interestPaymentE = repaymentTotalE - loanTotalE;
				
			}
			
			// Only the blank total-loan case clears this flag; every other failure has already
			// returned or thrown.
			if(canCalculate) {
				Intent intent = new Intent(MatchInterestRepaymentActivity.this, 
						MortgageCalculateResultActivity.class);
				// This default result page stays unless the launching Intent's which_page selects
				// equal_principal.
				intent.putExtra(AssistantAppConstant.CALCULATE_RESULT_PAGE, AssistantAppConstant.MATCH_INTEREST_PY_RESULT_PAGE);
				
				// For equal_principal, this screen's title is also switched, in addition to the
				// result page type.
				Bundle extras = this.getIntent().getExtras();
				if (extras != null) {
					String whichPage = extras.getString("which_page");
					if ("match_interest".equals(whichPage)) {
						intent.putExtra(AssistantAppConstant.CALCULATE_RESULT_PAGE, AssistantAppConstant.MATCH_INTEREST_PY_RESULT_PAGE);
					} else if ("equal_principal".equals(whichPage)) {
						titleView.setText(getResources().getString(R.string.equal_principal_repayment_title));
						intent.putExtra(AssistantAppConstant.CALCULATE_RESULT_PAGE, AssistantAppConstant.EQUAL_PRINCIPAL_PY_RESULT_PAGE);
					}
				}
				
				// Plain keys carry the equal-installment figures and _e keys the equal-principal
				// ones; month_repayment_e is the whole schedule text, and loan_months is the month
				// count.
				intent.putExtra("house_total", houseTotal);
				intent.putExtra("loan_total", CalculatorUtil.saveNDecimalPlaces(loanTotal, 0));
				intent.putExtra("repayment_total", CalculatorUtil.saveNDecimalPlaces(repaymentTotal, 0));
				intent.putExtra("first_repayment", CalculatorUtil.saveNDecimalPlaces(firstRepayment, 0));
				intent.putExtra("loan_months", String.valueOf(months));
				intent.putExtra("month_repayment", CalculatorUtil.saveNDecimalPlaces(monthRepayment, 0));
				intent.putExtra("interest_payment", CalculatorUtil.saveNDecimalPlaces(interestPayment, 0));
				
				intent.putExtra("house_total_e", houseTotalE);
				intent.putExtra("loan_total_e", CalculatorUtil.saveNDecimalPlaces(loanTotalE, 0));
				intent.putExtra("repayment_total_e", CalculatorUtil.saveNDecimalPlaces(repaymentTotalE, 0));
				intent.putExtra("first_repayment_e", CalculatorUtil.saveNDecimalPlaces(firstRepaymentE, 0));
				intent.putExtra("month_repayment_e", monthRepaymentE);
				intent.putExtra("interest_payment_e", CalculatorUtil.saveNDecimalPlaces(interestPaymentE, 0));
				
				startActivity(intent);
			}
			
		} catch (NumberFormatException e) {
			ToastUtil.show(this, getResources().getString(R.string.number_format_exception_str));
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Also fires when onItemSelected checks the total-loan button for loan type "3".
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.area_price_radiobutton:
			areaPriceLinearlayout.setVisibility(View.VISIBLE);
			totalLoanRelativelayout.setVisibility(View.GONE);
			break;
		case R.id.total_loan_radio_button:
			areaPriceLinearlayout.setVisibility(View.GONE);
			totalLoanRelativelayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * The calculate button is the only view routed here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.match_interest_start_calculate:
			startCalculate();
			break;

		default:
			break;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_interest_repayment);
        // Arrays are loaded before findViews attaches the spinner listeners, and findViews assigns
        // titleView before the title is changed below.
        initSpinnerValues();
        findViews();
        // which_page "equal_principal" retitles the screen at start; any other value, or no
        // extras, keeps the layout's title.
        Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String whichPage = extras.getString("which_page");
			if ("equal_principal".equals(whichPage)) {
				titleView.setText(getResources().getString(R.string.equal_principal_repayment_title));
			} 
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent.getId()) {
		case R.id.loan_type:
			// Type "3" forces total-loan mode, since the combined path reads the ratio fields
			// instead of area and price. setChecked then triggers onCheckedChanged, which swaps
			// the panels.
			loanTypeValue = loanTypeValueArray[position];
			Log.i(TAG, "loanTypeValue:" + loanTypeValue);
			if("3".equals(loanTypeValue)) {
				totalLoanRadioButton.setChecked(true);
				Log.i(TAG, "is visible");
				combinedRatioText.setVisibility(View.VISIBLE);
				combinedRatioLayout.setVisibility(View.VISIBLE);
			} else {
				combinedRatioText.setVisibility(View.GONE);
				combinedRatioLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.ltv:
			ltvValue = ltvValueArray[position];
			break;
		case R.id.mortgage_year:
			mortgageYearValue = mortgageYearValueArray[position];
			break;
		case R.id.interest_rate:
			interestRateValue = interestRateValueArray[position];
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the previous values when nothing is selected.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
}
