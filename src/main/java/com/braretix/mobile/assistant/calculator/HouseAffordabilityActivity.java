/*
 * Estimates how expensive a house a buyer can afford and the fees that come with it, then passes
 * every figure as a string to MortgageCalculateResultActivity. The spinner stores the chosen
 * repayment period, which selects an entry in rhb and yhz. The calculate button runs
 * startCalculate, which checks four text fields and derives a loan limit from the purchase money
 * and the monthly amount. It then builds the total price, and every fee from that price. A parse
 * failure ends in a toast.
 */
package com.braretix.mobile.assistant.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.util.CalculatorUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class HouseAffordabilityActivity extends AssistantActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	// 月收入贷款期限对照表
	private float[] rhb = { 440.104f, 301.103f, 231.7f, 190.136f, 163.753f,
			144.08f, 129.379f, 117.991f, 108.923f, 101.542f, 95.425f, 90.282f,
			85.902f, 82.133f, 78.861f, 75.997f, 73.473f, 71.236f, 69.241f,
			67.455f, 65.848f, 64.397f, 63.082f, 61.887f, 60.798f, 59.802f,
			58.89f, 58.052f, 57.282f };

	// 保险费按还款期限的计算系数表
	private float[] yhz = { 1.978f, 2.9344f, 3.8699f, 4.7847f, 5.6794f,
			6.5544f, 7.4102f, 8.2472f, 9.0657f, 9.8662f, 10.6491f, 11.4148f,
			12.1636f, 12.8959f, 13.6121f, 14.3126f, 14.9977f, 15.6677f,
			16.3229f, 16.9637f, 17.5904f, 18.2034f, 18.8028f, 19.3890f,
			19.9624f, 20.5231f, 21.0715f, 21.6078f, 22.1323f };

	private Spinner repaymentPeriodSpinner;
	/**
	 * Values parallel to repayment_period_key, which startCalculate treats as months. months/12-2
	 * indexes rhb and yhz, whose 29 entries span 2 to 30 years, e.g. "120" uses index 8.
	 */
	private String[] repaymentPeriodValueArray;
	private ArrayAdapter<CharSequence> arrayAdapter;
	private String repaymentPeriodValue;
	private EditText purchaseMoneyEdit;
	private String purchaseMoneyVal;
	private Button startCalculateButton;

	private EditText monthlyIncomeEdit;
	private String monthlyIncomeVal;
	private String purchaseExpendituresVal;
	private EditText purchaseExpendituresEdit;
	private String houseAreaVal;
	private EditText houseAreaEdit;

	/**
	 * Outputs kept as strings already rounded to no decimals. Later figures parse the total price
	 * and unit price back from these rounded strings.
	 */
	private String housePriceResult;
	private String houseUnitResult;
	private String deedTaxResult;
	private String maintenanceFundResult;
	private String firstPaymentResult;
	private String insuranceFeeResult;
	private String legalFeesResult;
	private String registerFeeResult;

	private void findViews() {

		repaymentPeriodValueArray = getResources().getStringArray(
				R.array.repayment_period_value);

		repaymentPeriodSpinner = (Spinner) findViewById(R.id.repayment_period);
		arrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.repayment_period_key,
				android.R.layout.simple_spinner_item);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repaymentPeriodSpinner.setAdapter(arrayAdapter);
		// Preselects the fourth period. repaymentPeriodValue is set only when the spinner reports
		// that selection through onItemSelected.
		repaymentPeriodSpinner.setSelection(3);
		repaymentPeriodSpinner.setOnItemSelectedListener(this);
		purchaseMoneyEdit = (EditText) findViewById(R.id.purchase_money);
		monthlyIncomeEdit = (EditText) findViewById(R.id.monthly_income);
		purchaseExpendituresEdit = (EditText) findViewById(R.id.purchase_expenditures);
		houseAreaEdit = (EditText) findViewById(R.id.house_area);
	}

	/**
	 * 计算按钮设置ClickListener
	 */
	private void setButtonClickListener() {
		startCalculateButton = (Button) findViewById(R.id.house_afford_start_calculate);
		startCalculateButton.setOnClickListener(this);
	}

	/**
	 * 点击计算按钮调用此方法计算
	 */
	private void startCalculate() {

		// 获取并过滤处理用户填写参数
		purchaseMoneyVal = purchaseMoneyEdit.getText().toString();
		monthlyIncomeVal = monthlyIncomeEdit.getText().toString();
		purchaseExpendituresVal = purchaseExpendituresEdit.getText()
				.toString();
		houseAreaVal = houseAreaEdit.getText().toString();

		purchaseMoneyVal = CalculatorUtil.filterStartDot(purchaseMoneyVal);
		monthlyIncomeVal = CalculatorUtil.filterStartDot(monthlyIncomeVal);
		purchaseExpendituresVal = CalculatorUtil
				.filterStartDot(purchaseExpendituresVal);
		houseAreaVal = CalculatorUtil.filterStartDot(houseAreaVal);

		// Checks stop at the first blank field, in the order the fields were read.
		if (StringUtil.isBlank(purchaseMoneyVal)) {
			ToastUtil.show(this,
					getResources().getString(R.string.purchase_money_null_str));
		} else if (StringUtil.isBlank(monthlyIncomeVal)) {
			ToastUtil.show(this,
					getResources().getString(R.string.monthly_income_null_str));
		} else if (StringUtil.isBlank(purchaseExpendituresVal)) {
			ToastUtil
					.show(this,
							getResources().getString(
									R.string.purchase_expenditures_null_str));
		} else if (StringUtil.isBlank(houseAreaVal)) {
			ToastUtil.show(this,
					getResources().getString(R.string.house_area_null_str));
		} else {
			try {
				// Purchase money is entered in ten thousands, e.g. 30 becomes 300000.
				Float purchaseMoney = Float.parseFloat(purchaseMoneyVal)
						* 10000;

				Float incomeLoanLimit = 0f;
				// The monthly amount is divided by the rhb entry for the period, rounded to a
				// whole number, then scaled by 10000. E.g. 5000/108.923 is 45.9, which rounds to
				// 46 and gives 460000.
				incomeLoanLimit = Math.round(Float.parseFloat(purchaseExpendituresVal)
						/ rhb[Integer.parseInt(repaymentPeriodValue) / 12
								- 2])
						* 10000f;
				Float houseArea = Float.parseFloat(houseAreaVal);

				// The income limit is capped at 3.2 times the purchase money. The total price is
				// then 80% of the purchase money plus that limit, e.g. 300000 and 460000 (under
				// the 960000 cap) give 700000.
				Float loanLimit = incomeLoanLimit > purchaseMoney * 3.2 ? purchaseMoney * 3.2f
						: incomeLoanLimit;
				
				//总房价
				housePriceResult = CalculatorUtil
						.saveNDecimalPlaces(purchaseMoney
								* 0.8 + loanLimit, 0);
				
				//每平米单价(只保留整数部分)
				houseUnitResult = CalculatorUtil
						.saveNDecimalPlaces(Float.parseFloat(housePriceResult)
										/ houseArea, 0);
				
				//契税（建筑面积小于120，按总房价2%）
				if (houseArea < 120) {
					deedTaxResult = CalculatorUtil
							.saveNDecimalPlaces(Float
									.parseFloat(housePriceResult) * 2 / 100,0);
				} else { //建筑面积不小于120
					// From 120 up, the first 120 of area, valued at the whole-number unit price,
					// is taxed at 2% and the rest of the price at 4%. E.g. a price of 2000000 with
					// unit 10000 gives (4*800000+2*1200000)/100 = 56000.
					deedTaxResult = CalculatorUtil
									.saveNDecimalPlaces((4 * (Float.parseFloat(housePriceResult) - 120 * Float.parseFloat(houseUnitResult)) + 2 * 120 * Float.parseFloat(houseUnitResult)) / 100,
											0);
				}
				
				//维修基金
				maintenanceFundResult = CalculatorUtil
						.saveNDecimalPlaces(Float
								.parseFloat(housePriceResult) * 2 / 100,0);
				
				//贷款成数（这里是 首付为总房价20%）
				firstPaymentResult = CalculatorUtil
						.saveNDecimalPlaces(Float
								.parseFloat(housePriceResult) * 20 / 100,0);
				
				//每年保险费0.05%（金额*保险费率）
				insuranceFeeResult = CalculatorUtil
						.saveNDecimalPlaces((Float.parseFloat(housePriceResult) * 0.05 / 100)
								* yhz[Integer.parseInt(repaymentPeriodValue) / 12 - 2],0);
				
				//律师费0.2-0.8% （这里是总房价*0.3%）
				legalFeesResult = CalculatorUtil
						.saveNDecimalPlaces(Float
								.parseFloat(housePriceResult) * 0.3 / 100, 0);
				
				//登记费
				registerFeeResult = getResources().getString(
						R.string.register_fee2_str);

				// The other fees are flat shares of the total price. Insurance is also multiplied
				// by the yhz entry for the period, and registration is a fixed resource string.
				Intent intent = new Intent(HouseAffordabilityActivity.this,
						MortgageCalculateResultActivity.class);
				intent.putExtra(AssistantAppConstant.CALCULATE_RESULT_PAGE, AssistantAppConstant.HOUSE_AFFORD_RESULT_PAGE);
				intent.putExtra("housePriceResult",housePriceResult);
				intent.putExtra("houseUnitResult",houseUnitResult);
				intent.putExtra("deedTaxResult",deedTaxResult);
				intent.putExtra("maintenanceFundResult",maintenanceFundResult);
				intent.putExtra("firstPaymentResult",firstPaymentResult);
				intent.putExtra("insuranceFeeResult",insuranceFeeResult);
				intent.putExtra("legalFeesResult",legalFeesResult);
				intent.putExtra("registerFeeResult",registerFeeResult);
				startActivity(intent);
			} catch (NumberFormatException e) {
				// A field that is not a number, or a period value that is not an int, shows a
				// toast. Any other exception is only printed, so nothing starts and no message
				// appears.
				ToastUtil.show(this,
						getResources().getString(
								R.string.number_format_exception_str));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature has to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.assesment_housing_affordability);
		findViews();
		setButtonClickListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.house_afford_start_calculate:
			startCalculate();
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.repayment_period:
			// Stores the period code for the selected position; startCalculate uses the latest
			// one.
			repaymentPeriodValue = repaymentPeriodValueArray[position];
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

}
