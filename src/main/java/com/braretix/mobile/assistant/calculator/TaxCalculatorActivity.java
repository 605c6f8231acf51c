/*
 * Computes house-purchase taxes and fees from unit price and area and shows them on
 * MortgageCalculateResultActivity. On a click of the calculate button, onClick validates both
 * fields and derives the house price. It then picks the deed-tax rate by unit price and the
 * trading fee by area, formats each figure into a result field, and passes them all as string
 * extras.
 */
package com.braretix.mobile.assistant.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.util.CalculatorUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class TaxCalculatorActivity extends AssistantActivity implements View.OnClickListener {
	
	/**单价的输入框**/
	private EditText unitPriceText;
	private String unitPriceVal;
	
	/**面积的输入框**/
	private EditText areaText;
	private String areaVal;
	
	/**开始计算按钮**/
	private Button startCalculateButton;
	
	//计算结果
	/**契税**/
	private String deedTaxResult;
	
	/**印花税**/
	private String stampDutyResult;
	
	/**公证费**/
	private String publicLienceFeeResult;
	
	/**佣金**/
	private String commissionFeeResult;
	
	/**交易费**/
	private String houseTradeFeeResult;
	/**
	 * Holds the tiered fee as a number before it is formatted into houseTradeFeeResult.
	 */
	private float houseTradeFeeResultF;
	
	/**总价**/
	private String houseTotalpriceResult;
	
	private void findViews() {
		unitPriceText = (EditText) findViewById(R.id.unit_price1);
		areaText = (EditText) findViewById(R.id.area);
		
		startCalculateButton = (Button) findViewById(R.id.tax_start_calculate);
		startCalculateButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.tax_start_calculate:
				// The Intent is built before validation; a validation break leaves it unused.
				Intent intent = new Intent(TaxCalculatorActivity.this, MortgageCalculateResultActivity.class);
				intent.putExtra(AssistantAppConstant.CALCULATE_RESULT_PAGE, AssistantAppConstant.TAX_CALCULATOR_RESULT_PAGE);
				
				unitPriceVal = unitPriceText.getText().toString();
				areaVal = areaText.getText().toString();
				try {
					
					// A break inside the try leaves the switch, so no result page opens.
					if(StringUtil.isBlank(unitPriceVal)) {
						ToastUtil.show(this, "请输入单价信息");
						break;
					}
					
					if(StringUtil.isBlank(areaVal)) {
						ToastUtil.show(this, "请输入面积信息");
						break;
					}
					
					// parseFloat throws on malformed text; the catch below then shows the format
					// toast instead of the result page.
					Float unitPrice = Float.parseFloat(unitPriceVal);
					Float area = Float.parseFloat(areaVal);
					
					// Example: unit price 10000 × area 100 gives 1000000, so the stamp duty is
					// 500.
					Float housePrice = unitPrice * area;
					Float stampDuty = housePrice * 0.0005f;
					
					// At or below the 9432 unit price the deed tax is 1.5% of the house price, and
					// above it 3%, e.g. 30000 for a 1000000 house at 10000 per unit.
					if (unitPrice <= 9432.00f) {
						deedTaxResult = CalculatorUtil.saveNDecimalPlaces(housePrice * 0.015f, 0);
					} else if (unitPrice > 9432.00f) {
						deedTaxResult = CalculatorUtil.saveNDecimalPlaces(housePrice * 0.03f, 0);
					}
					
					// Area at or below 120 gives 500, up to 5000 gives 1500, and beyond that 5000.
					if (area <= 120.0f) {
						houseTradeFeeResultF = 500f;
					} else if (area > 120.0f && area <= 5000.0f){
						houseTradeFeeResultF = 1500f;
					} else {
						houseTradeFeeResultF = 5000f;
					}
					
					// The double literal makes this a double product, which is 0.3% of the price;
					// the commission reuses the same formatted string.
					publicLienceFeeResult = CalculatorUtil.saveNDecimalPlaces(housePrice * 0.003, 0);
					houseTotalpriceResult = CalculatorUtil.saveNDecimalPlaces(housePrice, 0);
					stampDutyResult = CalculatorUtil.saveNDecimalPlaces(stampDuty, 0);
					commissionFeeResult = publicLienceFeeResult;
					houseTradeFeeResult = CalculatorUtil.saveNDecimalPlaces(houseTradeFeeResultF, 0);
					
					intent.putExtra("houseTotalpriceResult", houseTotalpriceResult);
					intent.putExtra("stampDutyResult", stampDutyResult);
					intent.putExtra("publicLienceFeeResult", publicLienceFeeResult);
					intent.putExtra("deedTaxResult", deedTaxResult);
					intent.putExtra("commissionFeeResult", commissionFeeResult);
					intent.putExtra("houseTradeFeeResult", houseTradeFeeResult);
					
					startActivity(intent);
					
				} catch(NumberFormatException e) {
					// Reached when either field holds text that parseFloat rejects.
					ToastUtil.show(this, getResources().getString(R.string.number_format_exception_str));
					e.printStackTrace();
				}
				
				break;
			default:
				break;
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tax_calculator);
        findViews();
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
