/*
 * Shows the results of several housing-loan calculators in one activity, choosing the layout from
 * an integer page code in the launching Intent's extras. onCreate stores the extras and calls
 * setActivityView, which inflates the matching layout, copies strings from the extras into its
 * text views and attaches button listeners. The fund-loan page also calculates on screen: a
 * spinner selection stores a repayment-way code through onItemSelected, and the start button
 * checks the typed loan amount against the maxLoanAmount extra and fills one of three result
 * tables. Views are held in fields that setActivityView assigns and onClick reads, so each click
 * branch needs the layout its page inflated.
 */
package com.braretix.mobile.assistant.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.util.CalculatorUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

/**
 * Acts as its own click listener for every page's buttons and as the item-selected listener for
 * the fund-loan repayment spinner.
 */
public class MortgageCalculateResultActivity extends AssistantActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener {

	/**
	 * Extras from the launching Intent, kept so onClick can read maxLoanAmount again later; null
	 * when the Intent carried none.
	 */
	private Bundle extras;
	/**
	 * Page code read from the extras; it stays 0 when there are no extras.
	 */
	private int resultPage = 0;
	private TextView resultTextView; //计算结果标题
	private TableLayout freeRepaymentTablelayout;
	private TableLayout matchInterestTablelayout;
	private TableLayout equalPrincipalTablelayout;
	private Button flrStartCalculatorBtn; //开始计算
	private Button flrreStartCalculatorBtn;
	private TextView monthAveragePaymentText; //每月均摊还款
	private TextView principalInterestTotal1Text; //本息合计
	private TextView principalInterestTotal2Text;
	private TextView firstMonthPaymentText; //首月还款
	private TextView lastPrincipalText; //最后本金
	private TextView lastInterestText; //最后利息
	private TextView totalInterestText; //利息总和
	private TextView minPaymentText;//最低月还款
	private Spinner repaymentWaySpinner;//还款方式
	private String repaymentWayVal;
	/**
	 * Values parallel to the repayment_way_key entries shown in the spinner; onItemSelected copies
	 * the entry at the selected position into repaymentWayVal.
	 */
	private String[] repaymentWayValArray;
	/**
	 * Loan term in years, parsed from the "dknx" extra; it stays 0 if parsing fails, and every
	 * fund-loan formula multiplies it by 12 to get months.
	 */
	private double dknx;
	private EditText needLoanText;
	private String needLoanVal;
	
	/**
	 * Holds the same extra as resultPage and decides which of the two repayment methods fills the
	 * main text views on the shared result layout.
	 */
	private int whichPage;//页面标识
	private TextView viewAnotherResultText;
	private TextView matchInterestTitleText;
	private Button monthRepaymentButton;
	private TextView monthRepaymentText;
	private TextView houseTotalText;
	private TextView loanTotalText;
	private TextView repaymentTotalText;
	private TextView firstRepaymentText;
	private TextView loanMonthsText;
	private TextView interestPaymentText;
	private TextView houseTotaleText;
	private TextView loanTotaleText;
	private TextView repaymentTotaleText;
	private TextView firstRepaymenteText;
	private TextView loanMonthseText;
	private TextView monthRepaymenteText;
	private TextView interestPaymenteText;
	private Button monthRepaymenteButton;
	private LinearLayout equalPrincipalLayout;
	private Button viewAnotherButton;
	/**
	 * String from the "month_repayment_e" extra that both month-detail buttons pass to
	 * MonthRepaymentDetailActivity.
	 */
	private String monthRepaymenteVal;
	
	private static final String TAG = "MortgageCalculateResultActivity";
	
	/**
	 * Inflates one layout per page code and fills it from extras. An unmatched code inflates
	 * nothing, so every later findViewById in this class depends on the branch taken here.
	 */
	private void setActivityView(int resultID) {

		switch (resultID) {

		case AssistantAppConstant.HOUSE_AFFORD_RESULT_PAGE:
			setContentView(R.layout.assesment_housing_affordability_result);
			TextView housePriceText = (TextView) findViewById(R.id.house_price_text);
			TextView houseUnitText = (TextView) findViewById(R.id.house_unit_text);
			TextView deedTaxText = (TextView) findViewById(R.id.deed_tax_text);
			TextView maintenanceFundText = (TextView) findViewById(R.id.maintenance_fund_text);
			TextView firstPaymentText = (TextView) findViewById(R.id.first_payment_text);
			TextView legalFeesText = (TextView) findViewById(R.id.legal_fees_text);
			TextView insuranceFeeText = (TextView) findViewById(R.id.insurance_fee_text);
			TextView registerFeeText = (TextView) findViewById(R.id.register_fee_text);
			// Without extras the views keep whatever text the layout defines.
			if (extras != null) {
				housePriceText.setText(extras.getString("housePriceResult"));
				houseUnitText.setText(extras.getString("houseUnitResult"));
				deedTaxText.setText(extras.getString("deedTaxResult"));
				maintenanceFundText.setText(extras.getString("maintenanceFundResult"));
				firstPaymentText.setText(extras.getString("firstPaymentResult"));
				legalFeesText.setText(extras.getString("legalFeesResult"));
				insuranceFeeText.setText(extras.getString("insuranceFeeResult"));
				registerFeeText.setText(extras.getString("registerFeeResult"));
			}

			this.setRelatedEstateClickListener();
			break;
		case AssistantAppConstant.TAX_CALCULATOR_RESULT_PAGE:
			setContentView(R.layout.tax_calculator_result);
			TextView houseTotalpriceText = (TextView) findViewById(R.id.house_totalprice_text);
			TextView stampDutyText = (TextView) findViewById(R.id.stamp_duty_text);
			TextView publicLienceFeeText = (TextView) findViewById(R.id.public_lience_fee_text);
			TextView taxDeedTaxText = (TextView) findViewById(R.id.tax_deed_tax_text);
			TextView houseTradeFeeText = (TextView) findViewById(R.id.house_trade_fee_text);
			TextView commissionFeeText = (TextView) findViewById(R.id.commission_fee_text);
			if (extras != null) {
				houseTotalpriceText.setText(extras.getString("houseTotalpriceResult"));
				stampDutyText.setText(extras.getString("stampDutyResult"));
				publicLienceFeeText.setText(extras.getString("publicLienceFeeResult"));
				taxDeedTaxText.setText(extras.getString("deedTaxResult"));
				houseTradeFeeText.setText(extras.getString("houseTradeFeeResult"));
				commissionFeeText.setText(extras.getString("commissionFeeResult"));
			}

			this.setRelatedEstateClickListener();
			break;
		// Both repayment pages share one layout; the branch below swaps which extras keys go to
		// the plain views and which go to the views ending in "e".
		case AssistantAppConstant.MATCH_INTEREST_PY_RESULT_PAGE:
		case AssistantAppConstant.EQUAL_PRINCIPAL_PY_RESULT_PAGE:
			setContentView(R.layout.match_interest_repayment_result);
			
			monthRepaymenteButton = (Button) findViewById(R.id.month_repayment_eButton);
			monthRepaymenteButton.setOnClickListener(this);
			
			monthRepaymentButton = (Button) findViewById(R.id.month_repayment_Button);
			monthRepaymentButton.setOnClickListener(this);
			
			viewAnotherButton = (Button) findViewById(R.id.view_another_result);
			viewAnotherButton.setOnClickListener(this);
			viewAnotherResultText = (TextView) findViewById(R.id.view_another_result_text);
			
			matchInterestTitleText = (TextView) findViewById(R.id.match_interest_title_text);
			houseTotalText = (TextView) findViewById(R.id.house_total_text);
			loanTotalText = (TextView) findViewById(R.id.loan_total_text);
			repaymentTotalText = (TextView) findViewById(R.id.repayment_total_text);
			firstRepaymentText = (TextView) findViewById(R.id.first_repayment_text);
			loanMonthsText = (TextView) findViewById(R.id.loan_months_text);
			monthRepaymentText = (TextView) findViewById(R.id.month_repayment_text);
			interestPaymentText = (TextView) findViewById(R.id.interest_payment_text);
			
			houseTotaleText = (TextView) findViewById(R.id.house_total_etext);
			loanTotaleText = (TextView) findViewById(R.id.loan_total_etext);
			repaymentTotaleText = (TextView) findViewById(R.id.repayment_total_etext);
			firstRepaymenteText = (TextView) findViewById(R.id.first_repayment_etext);
			loanMonthseText = (TextView) findViewById(R.id.loan_months_etext);
			monthRepaymenteText = (TextView) findViewById(R.id.month_repayment_etext);
			// Focus and a scrolling movement method let this view scroll when the per-month text
			// is longer than its box.
			monthRepaymenteText.setFocusable(true);
			monthRepaymenteText.setMovementMethod(ScrollingMovementMethod.getInstance());
			interestPaymenteText = (TextView) findViewById(R.id.interest_payment_etext);
			
			if (extras != null) {
				whichPage = extras.getInt(AssistantAppConstant.CALCULATE_RESULT_PAGE);
				
				// On the equal-installment page the plain views get the unsuffixed keys and the
				// "e" views get the "_e" keys, and the month button on the plain side is hidden.
				if(AssistantAppConstant.MATCH_INTEREST_PY_RESULT_PAGE == whichPage) {
					matchInterestTitleText.setText("等额本息计算结果");
					monthRepaymentButton.setVisibility(View.GONE);
					viewAnotherButton.setText("查看等额本金还款方式计算结果");
					houseTotalText.setText(extras.getString("house_total"));
					loanTotalText.setText(extras.getString("loan_total"));
					repaymentTotalText.setText(extras.getString("repayment_total"));
					firstRepaymentText.setText(extras.getString("first_repayment"));
					loanMonthsText.setText(extras.getString("loan_months"));
					monthRepaymentText.setText(extras.getString("month_repayment"));
					interestPaymentText.setText(extras.getString("interest_payment"));
					
					houseTotaleText.setText(extras.getString("house_total_e"));
					loanTotaleText.setText(extras.getString("loan_total_e"));
					repaymentTotaleText.setText(extras.getString("repayment_total_e"));
					firstRepaymenteText.setText(extras.getString("first_repayment_e"));
					// Both sides show the "loan_months" extra, because no "_e" variant is read for
					// the month count.
					loanMonthseText.setText(extras.getString("loan_months"));
					monthRepaymenteVal = extras.getString("month_repayment_e");
					monthRepaymenteText.setText(monthRepaymenteVal);
					interestPaymenteText.setText(extras.getString("interest_payment_e"));
				}else if(AssistantAppConstant.EQUAL_PRINCIPAL_PY_RESULT_PAGE == whichPage) {
					matchInterestTitleText.setText("等额本金计算结果");
					monthRepaymentButton.setVisibility(View.VISIBLE);
					viewAnotherButton.setText("查看等额本息还款方式计算结果");
					houseTotaleText.setText(extras.getString("house_total"));
					loanTotaleText.setText(extras.getString("loan_total"));
					repaymentTotaleText.setText(extras.getString("repayment_total"));
					firstRepaymenteText.setText(extras.getString("first_repayment"));
					loanMonthseText.setText(extras.getString("loan_months"));
					monthRepaymenteText.setText(extras.getString("month_repayment"));
					interestPaymenteText.setText(extras.getString("interest_payment"));
					
					houseTotalText.setText(extras.getString("house_total_e"));
					loanTotalText.setText(extras.getString("loan_total_e"));
					repaymentTotalText.setText(extras.getString("repayment_total_e"));
					firstRepaymentText.setText(extras.getString("first_repayment_e"));
					loanMonthsText.setText(extras.getString("loan_months"));
					monthRepaymenteVal = extras.getString("month_repayment_e");
					monthRepaymentText.setText(monthRepaymenteVal);
					interestPaymentText.setText(extras.getString("interest_payment_e"));
				}
			}

			this.setRelatedEstateClickListener();

			break;
		case AssistantAppConstant.FUNDLOAD_CALCULATOR_RESULT_PAGE:
			setContentView(R.layout.fund_loan_calculator_result);
			resultTextView = (TextView) findViewById(R.id.result_textview);
			freeRepaymentTablelayout = (TableLayout) findViewById(R.id.free_repayment_tablelayout);
			matchInterestTablelayout = (TableLayout) findViewById(R.id.match_interest_tablelayout);
			equalPrincipalTablelayout = (TableLayout) findViewById(R.id.equal_principal_tablelayout);
			flrStartCalculatorBtn = (Button) findViewById(R.id.fundloan_result_start_calculator_button);
			flrStartCalculatorBtn.setOnClickListener(this);
			flrreStartCalculatorBtn = (Button) findViewById(R.id.fundloan_result_restart_calculator_button);
			flrreStartCalculatorBtn.setOnClickListener(this);
			repaymentWayValArray = getResources().getStringArray(R.array.repayment_way_value);
			
			repaymentWaySpinner = (Spinner) findViewById(R.id.repayment_way_spinner);
			ArrayAdapter<CharSequence> repaymentWayKeyAdapter = ArrayAdapter.createFromResource(this, R.array.repayment_way_key,
					android.R.layout.simple_spinner_item);
			repaymentWayKeyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			repaymentWaySpinner.setAdapter(repaymentWayKeyAdapter);
			// Sets the initial selection to position 2; the listener set on the next line then
			// reports a selection, which fills repaymentWayVal before the user presses start.
			repaymentWaySpinner.setSelection(2);
			repaymentWaySpinner.setOnItemSelectedListener(this);

			TextView maxLeanAmountResultText = (TextView) findViewById(R.id.max_loan_amount_text);
			if (extras != null) {
				// The maximum amount is shown before dknx is parsed, so a bad "dknx" value still
				// leaves that text set and only dknx stays 0.
				try {
					maxLeanAmountResultText.setText(extras.getString("maxLoanAmount"));
					dknx = Double.parseDouble(extras.getString("dknx"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			this.setRelatedEstateClickListener();

			break;
		case AssistantAppConstant.EARLY_PAYMENT_RESULT_PAGE:
			setContentView(R.layout.early_repayment_calculator_result);
			TextView repaiedLoanAmountResultText = (TextView) findViewById(R.id.ykhke);
			TextView forePaidResultText = (TextView) findViewById(R.id.yzhhkq);
			TextView totalMoneyResultText = (TextView) findViewById(R.id.yhkze);
			TextView totalInterestResultText = (TextView) findViewById(R.id.yhlxe);
			TextView savedInterestResultText = (TextView) findViewById(R.id.gyyihke);
			TextView paidLastMoneyResultText = (TextView) findViewById(R.id.xyqyhke);
			TextView savedPaidInterestResultText = (TextView) findViewById(R.id.jslxzc);
			TextView repaymentPeriodResultText = (TextView) findViewById(R.id.xdzhhkq);
			if (extras != null) {
				repaiedLoanAmountResultText.setText(extras.getString("ykhke"));
				forePaidResultText.setText(extras.getString("yzhhkq"));
				totalMoneyResultText.setText(extras.getString("yhkze"));
				totalInterestResultText.setText(extras.getString("yhlxe"));
				savedInterestResultText.setText(extras.getString("gyyihke"));
				paidLastMoneyResultText.setText(extras.getString("xyqyhke"));
				savedPaidInterestResultText.setText(extras.getString("jslxzc"));
				repaymentPeriodResultText.setText(extras.getString("xdzhhkq"));
				
				// The prompt view is only filled when "jsjgts" is non-blank; otherwise it keeps
				// its layout text.
				if (!StringUtil.isBlank(extras.getString("jsjgts"))) {
					TextView promptTextView = (TextView)findViewById(R.id.result_prompt);
					promptTextView.setText(extras.getString("jsjgts"));
					
				}
			}
			this.setRelatedEstateClickListener();
			break;
		}

	}

	private void setRelatedEstateClickListener() {
	}

	/**
	 * Handles the fund-loan start and restart buttons, the two month-detail buttons and the toggle
	 * for the other repayment result. Each case uses fields that only its page's branch of
	 * setActivityView assigns.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fundloan_result_start_calculator_button: // 开始计算

			// These result views are looked up on each press rather than in setActivityView; they
			// exist only in the fund-loan layout.
			minPaymentText = (TextView) findViewById(R.id.min_payment_text); //每月最低还款
			monthAveragePaymentText = (TextView) findViewById(R.id.month_average_payment_text); //每月均摊还款
			principalInterestTotal1Text = (TextView) findViewById(R.id.principal_interest_total_text1); //等额本息总额
			principalInterestTotal2Text = (TextView) findViewById(R.id.principal_interest_total_text2); //等额本金总额
			firstMonthPaymentText = (TextView) findViewById(R.id.first_month_payment_text); //首月还款
			lastPrincipalText = (TextView) findViewById(R.id.last_principal_text ); //尾月还本金
			lastInterestText = (TextView) findViewById(R.id.last_interest_text); //尾月支付利息
			totalInterestText = (TextView) findViewById(R.id.total_interest_text); //支付利息总和
			
			
			needLoanText = (EditText) findViewById(R.id.need_loan);
			needLoanVal = needLoanText.getText().toString();
			
			// Input is rejected in order: blank, not a number, zero, negative, above the maximum.
			// Each rejection except blank shows a toast and clears the field.
			if (StringUtil.isBlank(needLoanVal)) {
				ToastUtil.show(MortgageCalculateResultActivity.this, "请输入你需要的贷款额度");
			} else {
				
				Double needLoanValD;
				try {
					needLoanValD = Double.parseDouble(needLoanVal);
				} catch (NumberFormatException e) {
					ToastUtil.show(MortgageCalculateResultActivity.this, getResources().getString(R.string.number_format_exception_str));
					needLoanText.setText("");
					// Leaves the switch at once, so no calculation runs on unparseable input.
					break;
				}
				// The typed amount and maxLoanAmount are both in units of ten thousand; a typed
				// value of 30 against a maximum of 25 is rejected by the third check.
				Double maxLoanAmountD = Double.parseDouble(extras.getString("maxLoanAmount"));
				if (needLoanValD == 0) {
					ToastUtil.show(MortgageCalculateResultActivity.this, "请输入需要的贷款额度");
					needLoanText.setText("");
				} else if(needLoanValD < 0) {
					ToastUtil.show(MortgageCalculateResultActivity.this, "输入的贷款额度不符合要求,请输入");
					needLoanText.setText("");
				} else if(needLoanValD > maxLoanAmountD) {
					ToastUtil.show(MortgageCalculateResultActivity.this, "不能高于最高贷款额度,请重新输入");
					needLoanText.setText("");
				} else {
					
					// Parses the code stored by onItemSelected; the three blocks below test for
					// codes 1, 2 and 3, and any other value shows no result table.
					int repaymentWayValInt = Integer.parseInt(repaymentWayVal);

					// Each mode makes its own table visible and hides the other two, so only one
					// result set shows at a time.
					if (repaymentWayValInt == 1) { // 等额本息还款

						resultTextView.setVisibility(View.VISIBLE);
						resultTextView.setText(getResources().getString(R.string.match_interest_repayment_result));
						matchInterestTablelayout.setVisibility(View.VISIBLE);
						equalPrincipalTablelayout.setVisibility(View.GONE);
						freeRepaymentTablelayout.setVisibility(View.GONE);

						// 按贷款年限选择银行月利率
						double yhlv;
						// Terms from 1 to 5 years use the 375 constant, and all other terms,
						// including 0 after a failed parse, use the 430 constant; dividing by 12
						// gives the monthly rate.
						if(dknx >= 1 && dknx <= 5) {
							yhlv = AssistantAppConstant.FUND_LOAN_BCV_375 / 12;
						} else{
							yhlv = AssistantAppConstant.FUND_LOAN_BCV_430 / 12;
						}
						Log.i(TAG, "dknx:" + dknx);

						// 贷款额度（万元）
						double dykdk = needLoanValD;

						// 每月均还总额 = 贷款*月利率*(1+月利率)^月数/((1+月利率)^月数-1)
						double myjhze = dykdk * 10000 * yhlv * Math.pow(1 + yhlv, dknx * 12) / (Math.pow(1 + yhlv, dknx * 12) - 1);
						
						// The payment is shown as the raw double with no rounding, unlike the
						// third mode.
						monthAveragePaymentText.setText(String.valueOf(myjhze));

						// 本息合计
						double c = ((dykdk * 10000) * yhlv *
						 Math.pow((1 + yhlv), dknx * 12))/
						 (Math.pow((1 + yhlv), dknx * 12) -1) * dknx * 12;

						// Total repayment is the monthly amount times the month count, dknx * 12;
						// a 10-year term multiplies by 120.
						principalInterestTotal1Text.setText(String.valueOf(c));
					}

					if (repaymentWayValInt == 2) {// 等额本金还款
						resultTextView.setVisibility(View.VISIBLE);
						resultTextView.setText(getResources().getString(R.string.equal_principal_repayment_result));
						equalPrincipalTablelayout.setVisibility(View.VISIBLE);
						matchInterestTablelayout.setVisibility(View.GONE);
						freeRepaymentTablelayout.setVisibility(View.GONE);

						// 按贷款年限选择年利率（百分数）
						double yhlv;
						// Here the rate is kept as a percentage: with an annual fraction r, yhlv
						// is 100r, and yhlv / 1200 below equals r / 12, the monthly rate.
						if (dknx > 5) {
							yhlv = AssistantAppConstant.FUND_LOAN_BCV_430 * 100;
						} else{
							yhlv = AssistantAppConstant.FUND_LOAN_BCV_375 * 100;
						}

						// 首月还款 = 每月本金 + 全部贷款的当月利息
						double firstPay = needLoanValD * 10000 / (dknx * 12) + needLoanValD * 10000 * yhlv / 1200;
						// Example: amount 12 and a 1-year term give 120000 / 12 = 10000 principal
						// per month, plus a month's interest on all 120000.
						firstMonthPaymentText.setText(String.valueOf(firstPay));

						// 贷款额度（元）
						double dykdk = needLoanValD * 10000;
						double totalMonths = 12 * dknx;

						// 每月均还本金
						double mjhbjze = dykdk / totalMonths;

						// 首月之后的剩余本金
						double remaining = dykdk - mjhbjze;

						double mjhbi = firstPay;
						// Each later month pays the fixed principal plus interest on the balance
						// before it; with 12 months the loop adds months 2 to 12, the last one
						// charging interest on 10000, and mjhbi ends as the total paid.
						for (int i = 2; i <= totalMonths; i++) {
							// 当月还款 = 每月本金 + 剩余本金的当月利息
							double finP = needLoanValD * 10000 / totalMonths + remaining * yhlv / 1200;
							remaining -= mjhbjze;
							mjhbi += finP;
						}
						principalInterestTotal2Text.setText(String.valueOf(mjhbi));
					}
					if (repaymentWayValInt == 3) {// 按月摊还年限
						resultTextView.setVisibility(View.VISIBLE);
						resultTextView.setText(getResources().getString(R.string.free_repayment_result));
						freeRepaymentTablelayout.setVisibility(View.VISIBLE);
						equalPrincipalTablelayout.setVisibility(View.GONE);
						matchInterestTablelayout.setVisibility(View.GONE);

						// The term is cast to int, so a fractional term is truncated before the
						// table lookup.
						double repaymentYear = dknx ;
						double monthPayment = 0;
						
						// Maps whole terms of 1 to 30 years to a factor; any other term leaves
						// monthPayment at 0, which makes monthlyAverageMortgage 0.
						switch ((int) repaymentYear) {
						case 1:
							monthPayment = 0.8304;
							break;
						case 2:
							monthPayment = 0.8108;
							break;
						case 3:
							monthPayment = 0.7912;
							break;
						case 4:
							monthPayment = 0.7716;
							break;
						case 5:
							monthPayment = 0.752;
							break;
						case 6:
							monthPayment = 0.7323999999999999;
							break;
						case 7:
							monthPayment = 0.7128;
							break;
						case 8:
							monthPayment = 0.6931999999999999;
							break;
						case 9:
							monthPayment = 0.6736;
							break;
						case 10:
							monthPayment = 0.654;
							break;
						case 11:
							monthPayment = 0.6344;
							break;
						case 12:
							monthPayment = 0.6148;
							break;
						case 13:
							monthPayment = 0.5952000000000001;
							break;
						case 14:
							monthPayment = 0.5756;
							break;
						case 15:
							monthPayment = 0.556;
							break;
						case 16:
							monthPayment = 0.5364;
							break;
						case 17:
							monthPayment = 0.5168;
							break;
						case 18:
							monthPayment = 0.4972;
							break;
						case 19:
							monthPayment = 0.47759999999999997;
							break;
						case 20:
							monthPayment = 0.45799999999999996;
							break;
						case 21:
							monthPayment = 0.4384;
							break;
						case 22:
							monthPayment = 0.4188;
							break;
						case 23:
							monthPayment = 0.3992;
							break;
						case 24:
							monthPayment = 0.3796;
							break;
						case 25:
							monthPayment = 0.36;
							break;
						case 26:
							monthPayment = 0.3404;
							break;
						case 27:
							monthPayment = 0.3208;
							break;
						case 28:
							monthPayment = 0.3012;
							break;
						case 29:
							monthPayment = 0.2816;
							break;
						case 30:
							monthPayment = 0.262;
							break;

						}
						
						// 每月应按揭额
						double monthlyAverageMortgage = needLoanValD * 10000
								* monthPayment;
						
						double firstPay;
						double needLoanWan = needLoanValD * 10000;
						double sumYlxzc = 0 ;
						// A ends as the principal left for the final month and B as that month's
						// interest.
						double A ;
						double B ;
						// 计息月利率
						double yhlv;

						// 按贷款年限计算每月最低还款
						if (dknx <= 5) {
							yhlv = AssistantAppConstant.FUND_LOAN_BCV_375 / 12;
							firstPay = Math.ceil((needLoanValD * 10000 * 0.00315
									* Math.pow((1 + 0.00315), repaymentYear * 12))
									/ (Math.pow((1 + 0.00315), repaymentYear * 12) - 1));
						} else {
							yhlv = AssistantAppConstant.FUND_LOAN_BCV_430 / 12;
							// Beyond 5 years the minimum is monthlyAverageMortgage times the
							// monthly rate plus an annuity payment on the rest of the principal
							// over one month fewer than the term.
							firstPay = Math.ceil(monthlyAverageMortgage * 0.003525
									+ (needLoanValD * 10000 - monthlyAverageMortgage)
									* 0.003525
									* Math.pow((1 + 0.003525), repaymentYear * 12 - 1)
									/ (Math.pow((1 + 0.003525), repaymentYear * 12 - 1) - 1));
						}
						minPaymentText.setText(CalculatorUtil.saveNDecimalPlaces(firstPay, 0));

						// 按最低还款逐月计息，得出尾月本金和利息总和
						for (int i = 1; i < repaymentYear * 12; i++) {
							sumYlxzc =sumYlxzc + needLoanWan * yhlv;
							needLoanWan -= firstPay - needLoanWan * yhlv;
						}
						B =needLoanWan * yhlv;
						A =needLoanWan;
						lastPrincipalText.setText(CalculatorUtil.saveNDecimalPlaces(A, 0));
						lastInterestText.setText(CalculatorUtil.saveNDecimalPlaces(B, 0));
						// Total interest is the interest from the looped months plus the final
						// month's interest B.
						totalInterestText.setText(CalculatorUtil.saveNDecimalPlaces(B+sumYlxzc, 0));

					}
				}
			}
			break;
		// Hides the result title and all three tables; the typed amount and the spinner choice
		// stay as they are.
		case R.id.fundloan_result_restart_calculator_button:
			resultTextView.setVisibility(View.GONE);
			matchInterestTablelayout.setVisibility(View.GONE);
			equalPrincipalTablelayout.setVisibility(View.GONE);
			freeRepaymentTablelayout.setVisibility(View.GONE);
			break;
			
		case R.id.month_repayment_Button:
		// Both buttons pass the same stored string, so whichever is pressed, the detail screen
		// gets the "month_repayment_e" value.
		case R.id.month_repayment_eButton:
			Intent intent = new Intent (MortgageCalculateResultActivity.this, MonthRepaymentDetailActivity.class);
			intent.putExtra("detail", monthRepaymenteVal);
			startActivity(intent);
		break;
		
		case R.id.view_another_result:
			// Toggles the section holding the other repayment method's results between gone and
			// visible, and updates the button label to match the new state.
			equalPrincipalLayout = (LinearLayout) findViewById(R.id.equal_principal_layout);
			if(View.GONE == equalPrincipalLayout.getVisibility()) {
				equalPrincipalLayout.setVisibility(View.VISIBLE);
				if(AssistantAppConstant.MATCH_INTEREST_PY_RESULT_PAGE == whichPage) {
					viewAnotherButton.setText("隐藏等额本金还款方式计算结果");
					// On the equal-installment page, opening the section also reveals the "e"
					// month-detail button; no branch here hides it again.
					monthRepaymenteButton.setVisibility(View.VISIBLE);
				}else{
					viewAnotherButton.setText("隐藏等额本息还款方式计算结果");
				}
			}else{
				equalPrincipalLayout.setVisibility(View.GONE);
				if(AssistantAppConstant.MATCH_INTEREST_PY_RESULT_PAGE == whichPage) {
					viewAnotherButton.setText("查看等额本金还款方式计算结果");
				}else{
					viewAnotherButton.setText("查看等额本息还款方式计算结果");
				}
			}
			
			// Runs on every press, so the section title matches whichever page is showing.
			if(AssistantAppConstant.MATCH_INTEREST_PY_RESULT_PAGE == whichPage) {
				viewAnotherResultText.setText("等额本金还款方式计算结果");
			}else if(AssistantAppConstant.EQUAL_PRINCIPAL_PY_RESULT_PAGE == whichPage) {
				viewAnotherResultText.setText("等额本息还款方式计算结果");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any setContentView call, and setActivityView makes that call on the next
		// steps.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		extras = this.getIntent().getExtras();
		if (extras != null) {
			// The same extra that sets the layout here is read again as whichPage inside
			// setActivityView.
			resultPage = extras.getInt(AssistantAppConstant.CALCULATE_RESULT_PAGE);
		}
		setActivityView(resultPage);

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * Only the repayment spinner is handled; the position indexes repaymentWayValArray, so that
	 * array must have at least as many entries as the spinner's key array.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.repayment_way_spinner:
			repaymentWayVal = repaymentWayValArray[position];
			break;
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}

}
