/*
 * Collects a contributor's monthly housing-fund contribution and ratio, optionally a spouse's,
 * plus the house value and the loan term, and estimates the largest loan allowed. Two radio groups
 * feed the multipliers fwxz and xy through onCheckedChanged, and findViews checks a default button
 * in each. When the calculate button is pressed, onClick validates and parses the fields, then
 * derives a monthly payment per 10,000 borrowed, a household income and two loan limits. It passes
 * the smaller limit and its inputs as string extras to MortgageCalculateResultActivity. adv_format
 * and formatnumber round that payment through string handling.
 */
package com.braretix.mobile.assistant.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.util.CalculatorUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

public class FundLoanCalculatorActivity extends AssistantActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "FundLoanCalculatorActivity";
	
	private EditText depositAmountText;
	private EditText spouseDepositAmount;
	private EditText cacheRatioText;
	private EditText spouseCacheRatioText;
	private EditText houseValueText;
	private RadioGroup housePropertyGroup;
	private EditText loanApplicationYearText;
	private RadioGroup personCreaditRateGroup;
	private Button startCalculateButton;
	private RadioButton otherRadio;
	private RadioButton otherRateRadio;
	
    private String depositAmountVal;
    private String spouseDepositAmountVal;
    private String cacheRatioVal;
    private String spouseCacheRatioVal;
    private String houseValueVal;
    private String loanApplicationYearVal;
    
    private double gryjce;//个人月缴存额y
    private double grjcbl;//个人缴存比例
    private double poyjce;//配偶月缴存额
    private double pojcbl;//配偶缴存比例
    private double fwzj;//房屋总价z
    private double dknx;//贷款年限n
    
    private double fwxz;                //住房性质房屋性质修正系数，默认为其他普通住房
    /**
     * Credit multiplier set from the person_creadit_rate group: 1.3, 1.15 or 1.0. It scales the
     * income-based limit.
     */
    private double xy;
 
    	
    
    /**
     * The result in units of ten thousand, floored to one decimal and sent to the result page as a
     * string.
     */
    private double maxLoanAmount;
    /**
	 * 获取截取保留n位小数后的结果；
	 * 如果d为0，则返回的是整数
	 * @param s 目标字符串
	 * @param d 保留几位小数
	 * @return 四舍五入后的字符串
	 */
	private String adv_format(String s,int d){
		// Truncates first, then rounds half up. It reads the one digit just past the cut and, if
		// that digit is 5 or more, adds one unit in the last kept place and cuts again. E.g.
		// s="3.456", d=2: the cut gives "3.45", the next digit is 6, so 3.45+0.01 gives "3.46".
		String firstnum=formatnumber(s,d); 
		double s2=Double.parseDouble(firstnum); 
		if(s.length() >  firstnum.length()){//需要四舍五入 
		    double f=Double.parseDouble(s.substring(firstnum.length(),firstnum.length() + 1));
			if(f>=5){ 
			    double t;
			    if(d==0){
			    	t=1; 
			    }else{
			    	// Builds 10^-d as text, e.g. d=3 gives "0.001".
			    	String s1="0.";
			        for(int i = 1;i < d;i++){
			        	s1=s1+"0";
			        }
			        t=Double.parseDouble(s1 + "1");
			    }
			    t=t+s2;
			    firstnum=String.valueOf(t); 
			    // Cut again because the double sum can carry extra digits, e.g. 3.45+0.01 is
			    // 3.4600000000000004.
			    firstnum = formatnumber(firstnum,d); 
			        
			} 
		} 
		return firstnum;
		
	}
    /**
     * Registers this activity on both radio groups before the default buttons are checked, so that
     * checking them can reach onCheckedChanged and set fwxz and xy.
     */
    private void findViews() {
    	depositAmountText = (EditText)findViewById(R.id.deposit_amount);
    	spouseDepositAmount = (EditText)findViewById(R.id.spouse_deposit_amount);
    	cacheRatioText = (EditText)findViewById(R.id.cache_ratio);
    	spouseCacheRatioText = (EditText)findViewById(R.id.spouse_cache_ratio);
    	houseValueText = (EditText)findViewById(R.id.house_value);
    	housePropertyGroup = (RadioGroup)findViewById(R.id.house_property);
    	housePropertyGroup.setOnCheckedChangeListener(this);
    	loanApplicationYearText = (EditText)findViewById(R.id.loan_application_year);
    	personCreaditRateGroup = (RadioGroup)findViewById(R.id.person_creadit_rate);
    	personCreaditRateGroup.setOnCheckedChangeListener(this);
    	otherRadio = (RadioButton)findViewById(R.id.other);
    	otherRadio.setChecked(true);
    	otherRateRadio = (RadioButton)findViewById(R.id.other_rate);
    	otherRateRadio.setChecked(true);
    	startCalculateButton = (Button)findViewById(R.id.fund_load_start_calculate);
    	startCalculateButton.setOnClickListener(this);
    }
    /**
	 * 将小数n转换为保留m位的小数
	 */
	private String formatnumber(String n,int m){
			
		// Pure text work with no rounding: it only cuts or zero-pads to exactly m decimals. With
		// m=0 it drops the point and the fraction, e.g. "7.89" gives "7".
		String so=n;
	    int idx = so.indexOf('.');//小数点所在位置
	    int len = so.length();
	    if(m==0){
		    if(idx!=-1)
		    	so=so.substring(0,idx);
	    }else{ 
		    // With no point present, it appends one plus m zeros, e.g. "12" with m=2 gives
		    // "12.00".
		    if(idx==-1){
		    	   so=so+".";
			       for(int i=1;i<=m;i++){
			    	   so=so+"0"; 
			       }
			}else{
				// Cuts to m decimals; if fewer exist, the loop below pads zeros, e.g. "3.4" with
				// m=2 gives "3.40".
				so=so.substring(0,Math.min(idx+m+1,len));
			       for(int i=len;i<=idx+m;i++){
			    	   so=so+"0";
			       }
			}
		}
        return so; 
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// Serves both radio groups. housing_policy and other set the house factor fwxz to 0.9 or
    	// 0.8, while AAA, AA and other_rate set the credit factor xy. Any other id changes
    	// nothing.
    	switch(checkedId) {
    	case R.id.housing_policy:
    		fwxz = 0.9;
    		break;
    	case R.id.other:
    		Log.i(TAG, "fwxz_other");
    		fwxz = 0.8;
    		break;
    	case R.id.AAA:
    		xy = 1.3;
    		break;
    	case R.id.AA:
    		xy = 1.15;
    		break;
    	case R.id.other_rate:
    		xy = 1.0;
    		break;
    	}
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_loan_calculator);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fund_load_start_calculate:
			//获取并过滤处理用户填写参数
			depositAmountVal = depositAmountText.getText().toString();
			spouseDepositAmountVal = spouseDepositAmount.getText().toString();			
			cacheRatioVal = cacheRatioText.getText().toString();
			spouseCacheRatioVal = spouseCacheRatioText.getText().toString();
			houseValueVal = houseValueText.getText().toString();
			loanApplicationYearVal = loanApplicationYearText.getText().toString();
			
			// Every field passes through filterStartDot before the blank checks, so the checks and
			// the parsing both see the filtered text.
			depositAmountVal = CalculatorUtil.filterStartDot(depositAmountVal);
			spouseDepositAmountVal = CalculatorUtil.filterStartDot(spouseDepositAmountVal);
			cacheRatioVal = CalculatorUtil.filterStartDot(cacheRatioVal);
			spouseCacheRatioVal = CalculatorUtil.filterStartDot(spouseCacheRatioVal);
			houseValueVal = CalculatorUtil.filterStartDot(houseValueVal);
			loanApplicationYearVal = CalculatorUtil.filterStartDot(loanApplicationYearVal);
			//数据非空判断
			if(StringUtil.isBlank(depositAmountVal)){
				ToastUtil.show(this, "请输入住房公积金个人月缴存额");
			} else if(StringUtil.isBlank(cacheRatioVal)){
				ToastUtil.show(this, "请输入个人月缴存比例");
			} else if(StringUtil.isBlank(houseValueVal)){
				ToastUtil.show(this, "请输入房屋评估价值或实际购房款");
			} else if(StringUtil.isBlank(loanApplicationYearVal) || Double.parseDouble(loanApplicationYearVal) == 0){
				// Spouse amount and spouse ratio are optional; the other four fields are required,
				// and a term of 0 counts as none.
				ToastUtil.show(this, "请输入贷款申请年限");
			} else {
				//获取输入值double型
				if(!StringUtil.isBlank(depositAmountVal)){
					gryjce = Double.parseDouble(depositAmountVal);
				}
				if(!StringUtil.isBlank(cacheRatioVal)){
					// The ratio is typed as a percent, e.g. 12 becomes 0.12.
					grjcbl = Double.parseDouble(cacheRatioVal)/100;
				}				
				if(!StringUtil.isBlank(spouseDepositAmountVal)){
					poyjce = Double.parseDouble(spouseDepositAmountVal);
				} else {
					poyjce = 0;
				}
				if(!StringUtil.isBlank(houseValueVal)){
					fwzj = Double.parseDouble(houseValueVal);
				}
				if(!StringUtil.isBlank(loanApplicationYearVal)){
					dknx = Double.parseDouble(loanApplicationYearVal);
				}			
				//贷款申请年限不能大于30年
				if(dknx > 30)
				{
					// A term above 30 years clears the term field and stops before any
					// calculation.
					ToastUtil.show(this, "贷款申请年限不能大于30年,请重新输入");
					loanApplicationYearText.setText("");
					return;
				}

				// i is the annual rate constant divided by 12. The constant depends on whether the
				// term exceeds 5 years, so a term of exactly 5 uses the second one. The next step
				// computes r, the level monthly payment on 10,000 over n=dknx*12 months, as
				// 10000*i*(1+i)^n/((1+i)^n-1), rounded half up to two decimals by adv_format.
				double i = 0;
				//计算贷款期限内的贷款月利率 i
				if(dknx>5){    //贷款期限在五年以上
					i=AssistantAppConstant.FUND_LOAN_BCV_430 / 12;
				}else          //贷款期限在五年以下
				{
					i=AssistantAppConstant.FUND_LOAN_BCV_375 / 12; 
				}

				//计算商贷月还款额 r
				double r=Double.parseDouble(adv_format(String.valueOf(10000*i*Math.pow((1+i),(dknx*12))/(Math.pow((1+i),(dknx*12))-1)),2));

				//计算家庭月收入_jtysr
				double jtysr = 0.0;
				// The spouse counts only when the spouse ratio is filled in, so a spouse amount
				// with a blank ratio is ignored. Income is rounded up to one decimal, e.g.
				// 600/0.12 stays 5000.0 and 5000.01 becomes 5000.1.
				if(!StringUtil.isBlank(spouseCacheRatioVal)){
					pojcbl = Double.parseDouble(spouseCacheRatioVal)/100; //夫妻双方的结果相加得到最终结果
					// Income is contribution/ratio summed for both spouses, rounded up to 0.1. The
					// spouse term uses poyjce, which is 0 if its field is blank.
					jtysr = Math.ceil((gryjce/grjcbl+poyjce/pojcbl)*10)/10;
				} else {
					jtysr = Math.ceil(gryjce/grjcbl*10)/10;
				}
				
				// Income at or below 400 stops the calculation.
				if(jtysr <= 400){
					ToastUtil.show(this, "家庭月收入低于400，不符合贷款条件");
					return;
				}
				
				//贷款额度
				double dked = Math.round(Math.min(Math.round((jtysr-400)/r*10000*10)/10, 800000L)*xy*10)/10;
				// The house-based limit is the house value times fwxz.
				double fwdk = Math.round(fwzj*fwxz*10)/10;
				// The smaller limit is turned into units of ten thousand and floored to one
				// decimal, e.g. 345678 gives 34.5.
				maxLoanAmount = Math.floor(Math.min(dked,fwdk)/10000*10)/10 ;
				
				
					// HouseAffordabilityActivity also starts this result activity, with a
					// different CALCULATE_RESULT_PAGE value and other extras. Every value here
					// travels as a string.
					Intent intent = new Intent(this, MortgageCalculateResultActivity.class);
					intent.putExtra(AssistantAppConstant.CALCULATE_RESULT_PAGE, AssistantAppConstant.FUNDLOAD_CALCULATOR_RESULT_PAGE);
					intent.putExtra("maxLoanAmount", String.valueOf(maxLoanAmount));
					intent.putExtra("dknx", String.valueOf(dknx));
					intent.putExtra("jtysr", String.valueOf(jtysr));
					intent.putExtra("r", String.valueOf(r));
					startActivity(intent);
					break;
			}
		}
	}
		
}
