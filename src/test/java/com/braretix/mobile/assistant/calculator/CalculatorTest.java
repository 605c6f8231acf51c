/*
 * Tests each calculator by driving its screens as a user would. open clicks a row of the
 * calculator menu; type, pick and click fill fields, choose spinner positions and press buttons;
 * follow starts whichever activity the last screen asked for. After every pick, click and follow
 * the main looper is idled, so posted work finishes before the next step reads the screen. Results
 * are compared as whole-yuan texts, or as doubles within 0.01, against the hand calculations in
 * the comments. refused checks the toast, and that no screen was started, when input is blank,
 * unparseable or out of range.
 */
package com.braretix.mobile.assistant.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The calculators driven through their screens: menu row, typed fields, spinner picks, the
 * calculate button, then the figures on the result screen against a hand calculation.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/** Opens the calculator menu, clicks the given row and returns the screen it starts. */
	private static Activity open(int row) {
		Activity menu = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		// The title check fails early if the menu screen did not come up as expected.
		assertEquals("贷款计算器", text(menu, R.id.file_title));
		// The row index serves as the view, the position and the id, so rows 0 to 5 pick the six
		// calculators used below.
		list.performItemClick(list.getChildAt(row), row, row);
		return follow(menu);
	}

	/** Starts the activity that the given one asked for, as the system would. */
	private static Activity follow(Activity from) {
		// Robolectric removes the intent it returns, so each started screen is followed once; with
		// none started the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		Activity to = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
		ShadowLooper.idleMainLooper();
		return to;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The class comes from the intent's component name; a missing class fails the test as
			// an AssertionError rather than a checked exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static void pick(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// Idling lets any selection work the spinner posts run before the next field is read.
		ShadowLooper.idleMainLooper();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static double number(Activity a, int id) {
		// Throws NumberFormatException if the text is not a number, which fails the test.
		return Double.parseDouble(text(a, id));
	}

	/** Clicks calculate and asserts that the screen refuses with the toast, starting nothing. */
	private static void refused(Activity a, int button, String toast) {
		// Clears earlier toasts, so a toast from a previous step cannot satisfy the check; with
		// none shown the text is null.
		ShadowToast.reset();
		click(a, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Null means the screen started nothing, and an unexpected intent would also be consumed
		// here.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void affordability() {
		Activity form = open(0);
		type(form, R.id.purchase_money, "30");
		type(form, R.id.monthly_income, "10000");
		type(form, R.id.purchase_expenditures, "5000");
		pick(form, R.id.repayment_period, 18);	// 20年
		type(form, R.id.house_area, "100");
		click(form, R.id.house_afford_start_calculate);
		Activity result = follow(form);
		// loan = round(5000 / 69.241 per 10000 over 20 years) = 72万 (below 3.2 × 30万);
		// price = 30万 × 0.8 + 72万 = 960000, unit = 9600, deed tax and fund 2%, down payment 20%,
		// insurance 960000 × 0.05% × 16.3229 = 7834.99, lawyer 0.3%.
		assertEquals("960000", text(result, R.id.house_price_text));
		// 960000 over 100 m² gives 9600.
		assertEquals("9600", text(result, R.id.house_unit_text));
		assertEquals("19200", text(result, R.id.deed_tax_text));
		assertEquals("19200", text(result, R.id.maintenance_fund_text));
		// 20% of 960000 is 192000.
		assertEquals("192000", text(result, R.id.first_payment_text));
		// 7834.99 shows as 7835, rounded to whole yuan.
		assertEquals("7835", text(result, R.id.insurance_fee_text));
		// 0.3% of 960000 is 2880.
		assertEquals("2880", text(result, R.id.legal_fees_text));
		assertEquals("80", text(result, R.id.register_fee_text));
	}

	@Test
	public void equalInterestByLoanTotal() {
		Activity form = open(1);
		click(form, R.id.total_loan_radio_button);
		// Choosing the loan-total mode reveals its input block.
		assertEquals(View.VISIBLE, form.findViewById(R.id.total_loan_linerlayout).getVisibility());
		type(form, R.id.loans_edittext, "50");
		pick(form, R.id.mortgage_year, 19);	// 20年; commercial loan and base rate are the defaults
		click(form, R.id.match_interest_start_calculate);
		Activity result = follow(form);
		// r = 6.40% / 12: 500000 r (1+r)^240 / ((1+r)^240 - 1) = 3698.49, × 240 = 887637.05
		assertEquals("等额本息计算结果", text(result, R.id.match_interest_title_text));
		assertEquals("500000", text(result, R.id.loan_total_text));
		assertEquals("240", text(result, R.id.loan_months_text));
		assertEquals("3698", text(result, R.id.month_repayment_text));
		assertEquals("887637", text(result, R.id.repayment_total_text));
		// 887637 repaid minus 500000 lent leaves 387637 interest.
		assertEquals("387637", text(result, R.id.interest_payment_text));
		// equal principal alongside: interest 500000 × r × 241 / 2 = 321333.33
		click(result, R.id.view_another_result);
		assertEquals(View.VISIBLE, result.findViewById(R.id.equal_principal_layout).getVisibility());
		assertEquals("等额本金还款方式计算结果", text(result, R.id.view_another_result_text));
		// 500000 plus the 321333 interest gives 821333.
		assertEquals("821333", text(result, R.id.repayment_total_etext));
		assertEquals("321333", text(result, R.id.interest_payment_etext));
		// its first month: 500000 / 240 + 500000 × r = 4750
		click(result, R.id.month_repayment_eButton);
		// The month detail screen writes one "N月,amount(元)" line per month.
		assertTrue(text(follow(result), R.id.month_repayment_detail_text).startsWith("1月,4750(元)\n"));
	}

	@Test
	public void equalPrincipalByAreaPriceAndMonthDetail() {
		Activity form = open(2);
		assertEquals("等额本金还款", text(form, R.id.match_interest_title_view));
		type(form, R.id.price_edittext, "10000");
		type(form, R.id.area_edittext, "100");	// 7成 and 10 years are the defaults
		click(form, R.id.match_interest_start_calculate);
		Activity result = follow(form);
		// 1000000 × 70% = 700000 over 120 months at 6.40%: interest = 700000 × r × 121 / 2 = 225866.67
		assertEquals("等额本金计算结果", text(result, R.id.match_interest_title_text));
		assertEquals("1000000", text(result, R.id.house_total_text));
		assertEquals("700000", text(result, R.id.loan_total_text));
		// 1000000 minus the 700000 loan gives a 300000 first payment.
		assertEquals("300000", text(result, R.id.first_repayment_text));
		// 700000 plus 225867 interest gives 925867.
		assertEquals("925867", text(result, R.id.repayment_total_text));
		assertEquals("225867", text(result, R.id.interest_payment_text));
		assertEquals("7913", text(result, R.id.month_repayment_etext));	// equal interest alongside
		assertEquals("249535", text(result, R.id.interest_payment_etext));	// 7912.79 × 120 - 700000
		click(result, R.id.month_repayment_Button);
		String[] months = text(follow(result), R.id.month_repayment_detail_text).split("\n");
		// month 1: 5833.33 + 700000 × r = 9566.67; month 120: 5833.33 + 5833.33 × r = 5864.44
		assertEquals(120, months.length);
		assertEquals("1月,9567(元)", months[0]);
		assertEquals("120月,5864(元)", months[119]);
	}

	@Test
	public void mixedLoanAddsCommercialAndFundParts() {
		Activity form = open(1);
		pick(form, R.id.loan_type, 2);	// 组合型贷款
		// A mixed loan forces the loan-total mode.
		assertTrue(((RadioButton) form.findViewById(R.id.total_loan_radio_button)).isChecked());
		assertEquals(View.VISIBLE, form.findViewById(R.id.combined_ratio_layout).getVisibility());
		// Despite the field names, these take amounts in yuan: 300000 plus 200000 gives the 500000
		// total below.
		type(form, R.id.commercial_ratio_text, "300000");
		type(form, R.id.fundloan_ratio_text, "200000");
		pick(form, R.id.mortgage_year, 19);
		click(form, R.id.match_interest_start_calculate);
		Activity result = follow(form);
		// 300000 at 6.40% + 200000 at the fund's 4.30% over 240 months: 2219.09 + 1243.81
		assertEquals("500000", text(result, R.id.loan_total_text));
		// 2219.09 + 1243.81 = 3462.90, shown as 3463.
		assertEquals("3463", text(result, R.id.month_repayment_text));
		// 3462.90 × 240 = 831096.
		assertEquals("831096", text(result, R.id.repayment_total_text));
		// Equal principal alongside: interest 300000 × 6.40%/12 × 120.5 = 192800 plus 200000 ×
		// 4.30%/12 × 120.5 = 86358.33, plus 500000 gives 779158.
		assertEquals("779158", text(result, R.id.repayment_total_etext));
	}

	@Test
	public void tax() {
		Activity form = open(3);
		type(form, R.id.unit_price1, "10000");
		type(form, R.id.area, "90");
		click(form, R.id.tax_start_calculate);
		Activity result = follow(form);
		// 900000: deed tax 3% above 9432 per m², stamp 0.05%, notary and commission 0.3%, trade fee 500 up to 120 m²
		assertEquals("900000", text(result, R.id.house_totalprice_text));
		assertEquals("27000", text(result, R.id.tax_deed_tax_text));
		assertEquals("450", text(result, R.id.stamp_duty_text));
		assertEquals("2700", text(result, R.id.public_lience_fee_text));
		assertEquals("2700", text(result, R.id.commission_fee_text));
		assertEquals("500", text(result, R.id.house_trade_fee_text));
	}

	@Test
	public void fundLoanWithEachRepaymentWay() {
		Activity form = open(4);
		type(form, R.id.deposit_amount, "500");
		type(form, R.id.cache_ratio, "10");
		type(form, R.id.spouse_deposit_amount, "500");
		type(form, R.id.spouse_cache_ratio, "10");
		type(form, R.id.house_value, "1000000");
		type(form, R.id.loan_application_year, "20");
		click(form, R.id.fund_load_start_calculate);
		// income 5000 + 5000 allows more than the 800000 cap
		assertEquals("80.0", text(follow(form), R.id.max_loan_amount_text));
		type(form, R.id.spouse_deposit_amount, "");	// the spouse ratio stays
		click(form, R.id.fund_load_start_calculate);
		Activity result = follow(form);
		// income 500 / 10% = 5000; per 10000 over 20 years at 4.30%/12: 62.19;
		// (5000 - 400) / 62.19 × 10000 = 739668 < 800000 and < 1000000 × 0.8 → 73.9万
		assertEquals("73.9", text(result, R.id.max_loan_amount_text));
		type(result, R.id.need_loan, "50");
		pick(result, R.id.repayment_way_spinner, 0);	// 等额本息
		click(result, R.id.fundloan_result_start_calculator_button);
		assertEquals("等额本息还款计算结果", text(result, R.id.result_textview));
		// 500000 i (1+i)^240 / ((1+i)^240 - 1), i = 4.30% / 12
		assertEquals(3109.52, number(result, R.id.month_average_payment_text), 0.01);
		// About 3109.52 × 240, taken at full precision.
		assertEquals(746285.57, number(result, R.id.principal_interest_total_text1), 0.01);
		pick(result, R.id.repayment_way_spinner, 1);	// 等额本金
		click(result, R.id.fundloan_result_start_calculator_button);
		// The equal-interest table hides when equal principal is chosen.
		assertEquals(View.GONE, result.findViewById(R.id.match_interest_tablelayout).getVisibility());
		// first month 500000 / 240 + 500000 × 4.30% / 12 = 3875; interest 500000 × 4.30%/12 × 120.5
		assertEquals(3875.00, number(result, R.id.first_month_payment_text), 0.01);
		// 500000 plus 215895.84 interest gives 715895.84.
		assertEquals(715895.84, number(result, R.id.principal_interest_total_text2), 0.01);
		pick(result, R.id.repayment_way_spinner, 2);	// 随机还款
		click(result, R.id.fundloan_result_start_calculator_button);
		assertEquals(View.VISIBLE, result.findViewById(R.id.free_repayment_tablelayout).getVisibility());
		assertEquals("2487", text(result, R.id.min_payment_text));
		// Restarting hides the free repayment table again.
		click(result, R.id.fundloan_result_restart_calculator_button);
		assertEquals(View.GONE, result.findViewById(R.id.free_repayment_tablelayout).getVisibility());
	}

	/** Picks a date through the button's date dialog. */
	private static void date(Activity a, int button, int year, int month) {
		click(a, button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month - 1 is passed; the day is always the 1st.
		dialog.updateDate(year, month - 1, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's set-date handling update the display before it is read.
		ShadowLooper.idleMainLooper();
	}

	private static Activity earlyRepaymentForm() {
		Activity form = open(5);
		type(form, R.id.loan_total, "50");
		pick(form, R.id.original_loan_period_spinner, 19);	// 20年; commercial loan, base rate
		date(form, R.id.first_time_payment, 2010, 3);
		date(form, R.id.expected_time_early_payment, 2015, 3);
		// Dates show as year-month with no zero padding.
		assertEquals("2010-3", text(form, R.id.first_date_display));
		assertEquals("2015-3", text(form, R.id.expected_date_display));
		return form;
	}

	@Test
	public void earlyRepaymentOfAll() {
		Activity form = earlyRepaymentForm();
		// a repayment before the first payment is refused
		date(form, R.id.expected_time_early_payment, 2009, 3);
		refused(form, R.id.early_repayment_start_calculate, "预计提前还款时间与第一次还款时间有矛盾，请查实");
		date(form, R.id.expected_time_early_payment, 2015, 3);
		click(form, R.id.early_repayment_start_calculate);
		Activity result = follow(form);
		// 3698.49 a month at 6.40%; 60 paid = 221909, of it interest 149174; owed 427264.88 plus a
		// month's interest = 429544; saved 887637 - 221909 - 429544
		assertEquals("3698", text(result, R.id.ykhke));
		// 240 monthly payments starting 2010-3 end in 2030-2.
		assertEquals("2030年2月", text(result, R.id.yzhhkq));
		// 60 payments from 2010-3 through 2015-2: 60 × 3698.49 = 221909.
		assertEquals("221909", text(result, R.id.yhkze));
		assertEquals("149174", text(result, R.id.yhlxe));
		assertEquals("429544", text(result, R.id.gyyihke));
		// Nothing is left to pay monthly once the whole loan is repaid.
		assertEquals("0", text(result, R.id.xyqyhke));
		// 887637 - 221909 - 429544 = 236184 interest saved.
		assertEquals("236184", text(result, R.id.jslxzc));
		assertEquals("2015年3月", text(result, R.id.xdzhhkq));
	}

	@Test
	public void earlyRepaymentOfPartShortensTheTerm() {
		Activity form = earlyRepaymentForm();
		click(form, R.id.loan_type_repayment_part);
		assertEquals(View.VISIBLE, form.findViewById(R.id.repayment_part_input_layout).getVisibility());
		// an amount beyond what is owed settles the whole loan
		click(form, R.id.treatment_way2);
		// The part amount is in 万 (10 means 100000 below), so 300000 is far above the 429544 owed.
		type(form, R.id.repayment_part_input_text, "300000");
		click(form, R.id.early_repayment_start_calculate);
		Activity settled = follow(form);
		assertEquals("您的提前还款额已足够还清所欠贷款！", text(settled, R.id.result_prompt));
		// The settled case still shows the full amount that clears the loan.
		assertEquals("429544", text(settled, R.id.gyyihke));
		click(form, R.id.treatment_way1);
		type(form, R.id.repayment_part_input_text, "10");
		click(form, R.id.early_repayment_start_calculate);
		Activity result = follow(form);
		// 100000 with that month's 3698.49; the 323566 left at about the same payment takes
		// 118 more months, to 2024-12
		assertEquals("103698", text(result, R.id.gyyihke));
		assertEquals("3702", text(result, R.id.xyqyhke));
		assertEquals("125204", text(result, R.id.jslxzc));
		assertEquals("2024年12月", text(result, R.id.xdzhhkq));
	}

	@Test
	public void blankFieldsAreRefused() {
		Activity afford = open(0);
		// With every field blank, the first required field is named.
		refused(afford, R.id.house_afford_start_calculate, "请输入可用于购房的资金");
		type(afford, R.id.purchase_money, "30");
		type(afford, R.id.monthly_income, "10000");
		// Money and income are filled, so the missing expenditure is named next.
		refused(afford, R.id.house_afford_start_calculate, "请输入每月可用于购房的支出");

		Activity interest = open(1);
		type(interest, R.id.price_edittext, "10000");
		// In the default area-and-price mode, the missing area is named.
		refused(interest, R.id.match_interest_start_calculate, "请填写面积信息");
		click(interest, R.id.total_loan_radio_button);
		refused(interest, R.id.match_interest_start_calculate, "请填写贷款总额");
		pick(interest, R.id.loan_type, 2);
		// A mixed loan needs its commercial part before anything else.
		refused(interest, R.id.match_interest_start_calculate, "混合型贷款请填写商贷比例");

		Activity tax = open(3);
		type(tax, R.id.unit_price1, "10000");
		refused(tax, R.id.tax_start_calculate, "请输入面积信息");

		Activity fund = open(4);
		type(fund, R.id.deposit_amount, "500");
		type(fund, R.id.cache_ratio, "10");
		type(fund, R.id.house_value, "1000000");
		refused(fund, R.id.fund_load_start_calculate, "请输入贷款申请年限");

		Activity early = open(5);
		refused(early, R.id.early_repayment_start_calculate, "请输入房贷总额度");
		type(early, R.id.loan_total, "50");
		click(early, R.id.loan_type_repayment_part);
		// Partial repayment needs its amount once the loan total is given.
		refused(early, R.id.early_repayment_start_calculate, "请输入部分提前还款额度");
	}

	@Test
	public void badNumbersAreRefused() {
		Activity tax = open(3);
		type(tax, R.id.unit_price1, ".");
		type(tax, R.id.area, "90");
		// A lone "." fails number parsing and gets its own toast.
		refused(tax, R.id.tax_start_calculate, "请输入正确的数字");

		Activity early = open(5);
		type(early, R.id.loan_total, ".");
		refused(early, R.id.early_repayment_start_calculate, "请输入正确的数字");
	}

	@Test
	public void limitsAreRefused() {
		Activity fund = open(4);
		type(fund, R.id.deposit_amount, "500");
		type(fund, R.id.cache_ratio, "10");
		type(fund, R.id.house_value, "1000000");
		type(fund, R.id.loan_application_year, "31");
		refused(fund, R.id.fund_load_start_calculate, "贷款申请年限不能大于30年,请重新输入");
		// The refused year is cleared from the field.
		assertEquals("", text(fund, R.id.loan_application_year));
		type(fund, R.id.loan_application_year, "0");
		// A zero year is treated like a blank one.
		refused(fund, R.id.fund_load_start_calculate, "请输入贷款申请年限");
		type(fund, R.id.loan_application_year, "20");
		type(fund, R.id.deposit_amount, "30");	// an income of 300
		// 30 at a 10% ratio means an income of 300, below the 400 minimum.
		refused(fund, R.id.fund_load_start_calculate, "家庭月收入低于400，不符合贷款条件");

		type(fund, R.id.deposit_amount, "500");
		click(fund, R.id.fund_load_start_calculate);
		Activity result = follow(fund);
		type(result, R.id.need_loan, ".");
		refused(result, R.id.fundloan_result_start_calculator_button, "请输入正确的数字");
		// 74万 is above the 73.9万 maximum from the same inputs.
		type(result, R.id.need_loan, "74");	// above 73.9万
		refused(result, R.id.fundloan_result_start_calculator_button, "不能高于最高贷款额度,请重新输入");
		// The refused amount is cleared, and no result is shown.
		assertEquals("", text(result, R.id.need_loan));
		assertEquals(View.GONE, result.findViewById(R.id.result_textview).getVisibility());
	}
}
