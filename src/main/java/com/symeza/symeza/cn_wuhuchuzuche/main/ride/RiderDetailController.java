/*
 * Inflates the rider_detail layout into itself and caches its rating, email-group and problem
 * labels, a credit image and a progress bar. The labels and the progress bar go out through
 * getters so a host can write values straight into them. The class's own logic maps an integer
 * score to one of ten star images and puts the nine problem percentages back to "0%".
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

/**
 * Compound view for a rider's profile, the rider counterpart of DriverDetailController. It only
 * displays; hosts fill it through the getters and close it themselves.
 */
public class RiderDetailController extends LinearLayout {
    private TextView name;
    private TextView gender;
    private TextView ridesToken;
    private TextView callerYieldRate;
    private TextView manner;
    private TextView cleanness;
    private TextView credibility;
    private TextView safety;
    private TextView economy;
    private TextView emailGroup1;
    private TextView emailGroup2;
    private TextView emailGroup3;
    private TextView problem1;
    private TextView problem2;
    private TextView problem3;
    private TextView problem4;
    private TextView problem5;
    private TextView problem6;
    private TextView problem7;
    private TextView problem8;
    private TextView problem9;
    /**
     * credit has no getter, so changeScore is the only way to set the star image.
     */
    private ImageView credit;
    private ProgressBar progressBar;

    /**
     * This two-argument constructor is the one used when the view is declared in an XML layout.
     * Because inflate attaches the layout to this view, the lookups below search its new children
     * and return null for any id missing from rider_detail.
     */
    public RiderDetailController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.rider_detail, this, true);
        name = (TextView) findViewById(R.id.rider_detail_name);
        gender = (TextView) findViewById(R.id.rider_detail_gender);
        ridesToken = (TextView) findViewById(R.id.rider_detail_rides_token);
        callerYieldRate = (TextView) findViewById(R.id.rider_detail_caller_yield_rate);
        manner = (TextView) findViewById(R.id.rider_detail_manner);
        cleanness = (TextView) findViewById(R.id.rider_detail_cleanness);
        credibility = (TextView) findViewById(R.id.rider_detail_credibility);
        safety = (TextView) findViewById(R.id.rider_detail_safety);
        economy = (TextView) findViewById(R.id.rider_detail_economy);
        emailGroup1 = (TextView) findViewById(R.id.rider_detail_email_group_1);
        emailGroup2 = (TextView) findViewById(R.id.rider_detail_email_group_2);
        emailGroup3 = (TextView) findViewById(R.id.rider_detail_email_group_3);
        problem1 = (TextView) findViewById(R.id.rider_detail_problem_1);
        problem2 = (TextView) findViewById(R.id.rider_detail_problem_2);
        problem3 = (TextView) findViewById(R.id.rider_detail_problem_3);
        problem4 = (TextView) findViewById(R.id.rider_detail_problem_4);
        problem5 = (TextView) findViewById(R.id.rider_detail_problem_5);
        problem6 = (TextView) findViewById(R.id.rider_detail_problem_6);
        problem7 = (TextView) findViewById(R.id.rider_detail_problem_7);
        problem8 = (TextView) findViewById(R.id.rider_detail_problem_8);
        problem9 = (TextView) findViewById(R.id.rider_detail_problem_9);
        credit = (ImageView) findViewById(R.id.rider_detail_credit);
        progressBar = (ProgressBar) findViewById(R.id.rider_detail_progressbar);
    }

    /**
     * Credit stars in bands of 600 from 1200, as DriverDetailController.changeScore.
     */
    public void changeScore(int score) {
        // Ten images at indices 0 to 9, ordered so that a higher index means a higher score.
        int[] stars = { R.drawable.start2, R.drawable.start3, R.drawable.start4, R.drawable.start5, R.drawable.start6,
                R.drawable.start7, R.drawable.start8, R.drawable.start9, R.drawable.start10, R.drawable.start11 };
        // Below 1200 gives band 0, otherwise one band per 600 points, capped at 9 so the index
        // stays inside the array. Worked cases: 1000 -> 0 (start2); 1200 -> 0/600+1 = 1 (start3);
        // 2500 -> 1300/600+1 = 3 (start5); 6000 -> 4800/600+1 = 9; 7000 -> 5800/600+1 = 10, capped
        // to 9 (start11). Negative scores fall in band 0.
        int band = score < 1200 ? 0 : Math.min(9, (score - 1200) / 600 + 1);
        credit.setImageResource(stars[band]);
    }

    /**
     * Sets all nine problem labels to "0%", so values from the rider shown before do not remain
     * when the next rider supplies fewer or none.
     */
    public void resetProblems() {
        problem1.setText("0%");
        problem2.setText("0%");
        problem3.setText("0%");
        problem4.setText("0%");
        problem5.setText("0%");
        problem6.setText("0%");
        problem7.setText("0%");
        problem8.setText("0%");
        problem9.setText("0%");
    }

    /**
     * The getters return the live views, not copies: text written through them shows at once and,
     * as with any Android view, must be set on the UI thread.
     */
    public TextView getName() {
        return name;
    }

    public TextView getGender() {
        return gender;
    }

    public TextView getRidesToken() {
        return ridesToken;
    }

    public TextView getCallerYieldRate() {
        return callerYieldRate;
    }

    public TextView getManner() {
        return manner;
    }

    public TextView getCleanness() {
        return cleanness;
    }

    public TextView getCredibility() {
        return credibility;
    }

    public TextView getSafety() {
        return safety;
    }

    public TextView getEconomy() {
        return economy;
    }

    public TextView getEmailGroup1() {
        return emailGroup1;
    }

    public TextView getEmailGroup2() {
        return emailGroup2;
    }

    public TextView getEmailGroup3() {
        return emailGroup3;
    }

    public TextView getProblem1() {
        return problem1;
    }

    public TextView getProblem2() {
        return problem2;
    }

    public TextView getProblem3() {
        return problem3;
    }

    public TextView getProblem4() {
        return problem4;
    }

    public TextView getProblem5() {
        return problem5;
    }

    public TextView getProblem6() {
        return problem6;
    }

    public TextView getProblem7() {
        return problem7;
    }

    public TextView getProblem8() {
        return problem8;
    }

    public TextView getProblem9() {
        return problem9;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
