/*
 * Shows a menu of six loan and tax calculators and opens the chosen one. onCreate sets the layout,
 * then findViews fills the menu list and sets the title. The click listener maps list position to
 * a target activity, so the order items are added in must match its switch cases.
 */
package com.braretix.mobile.assistant.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.mobile.assistant.AssistantActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.adapter.FunctionMenuAdapter;
import com.braretix.mobile.assistant.domain.FunctionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 *        贷款计算器
 */
public class CalculatorActivity extends AssistantActivity {

    /**
     * Overwritten on each click; it holds only the last intent started.
     */
    private Intent intent = null;

    /**
     * Each item's number equals its list position, and the click switch uses the position.
     */
    private List<FunctionMenuItem> menuItems = new ArrayList<FunctionMenuItem>();

    private ListView menuListView;

    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_list);
        findViews();
    }

    private void findViews() {
        titleText = (TextView) findViewById(R.id.file_title);
        findMortgageViews();
        titleText.setText(getResources().getString(R.string.loan_calculator_str));
    }

    private void findMortgageViews() {
        // Cleared first so a second call does not add the six items again.
        menuItems.clear();
        menuItems.add(new FunctionMenuItem(0, getResources().getString(R.string.house_afford_str)));
        menuItems.add(new FunctionMenuItem(1, getResources().getString(R.string.match_interest_calculator_str)));
        menuItems.add(new FunctionMenuItem(2, getResources().getString(R.string.equal_principal_calculator_str)));
        menuItems.add(new FunctionMenuItem(3, getResources().getString(R.string.tax_calculator_str)));
        menuItems.add(new FunctionMenuItem(4, getResources().getString(R.string.fund_loan_calculator_str)));
        menuItems.add(new FunctionMenuItem(5, getResources().getString(R.string.early_repayment_calculator_str)));

        FunctionMenuAdapter adapter = new FunctionMenuAdapter(this, menuItems);
        menuListView = (ListView) findViewById(R.id.menu_list);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(mortgageListener);
    }

    /**
     * Positions 0 to 5 follow the add order in findMortgageViews; any other position starts
     * nothing. Positions 1 and 2 open the same activity and differ only in the "which_page" extra.
     */
    AdapterView.OnItemClickListener mortgageListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // 购房能力评估
                    intent = new Intent(CalculatorActivity.this, HouseAffordabilityActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    // 等额本息
                    intent = new Intent(CalculatorActivity.this, MatchInterestRepaymentActivity.class);
                    // The opened screen receives "match_interest" here and "equal_principal" for
                    // position 2.
                    intent.putExtra("which_page", "match_interest");
                    startActivity(intent);
                    break;
                case 2:
                    // 等额本金
                    intent = new Intent(CalculatorActivity.this, MatchInterestRepaymentActivity.class);
                    intent.putExtra("which_page", "equal_principal");
                    startActivity(intent);
                    break;
                case 3:
                    // 税费计算器
                    intent = new Intent(CalculatorActivity.this, TaxCalculatorActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    // 公积金贷款计算器
                    intent = new Intent(CalculatorActivity.this, FundLoanCalculatorActivity.class);
                    startActivity(intent);
                    break;
                case 5:
                    // 提前还款计算器
                    intent = new Intent(CalculatorActivity.this, EarlyRepaymentCalcuatorActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

}
