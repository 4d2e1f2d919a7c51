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
 * Compound view for a driver's profile. It builds its own children from R.layout.driver_detail and
 * keeps references to them so callers can fill them in through the getters.
 */
public class DriverDetailController extends LinearLayout {
    private TextView                       name;                          // 姓名
    private TextView                       gender;                        // 性别
    private TextView                       ridesGiven;                    // 提供乘车
    private ImageView                      credit;                        // 车主信用
    private TextView                       callerYieldRate;               // 拒载率
                                                                            
    private TextView                       vehicleType;                   // 车辆类型
    private TextView                       vehicleMake;                   // 车辆品牌
    private TextView                       vehicleColor;                  // 车辆颜色
    private TextView                       vehiclePlateNumber;            // 车牌号
    
    private TextView                       manner;                        // 礼貌 
    private TextView                       cleanness;                     // 卫生 
    private TextView                       credibility;                   // 守信
    private TextView                       safety;                        // 安全         
    private TextView                       economy;                       // 经济     
    
    private TextView                       emailGroup1;
    private TextView                       emailGroup2;
    private TextView                       emailGroup3;
    
    private TextView                       problem1;
    private TextView                       problem2;
    private TextView                       problem3;
    private TextView                       problem4;
    private TextView                       problem5;
    private TextView                       problem6;
    private TextView                       problem7;
    private TextView                       problem8;
    private TextView                       problem9;
    private TextView                       problem10;
    private TextView                       problem11;
    private TextView                       problem12;
    private TextView                       problem13;
    private ProgressBar                    progressBar;    
    
    /**
     * This (Context, AttributeSet) signature is the one the layout inflater calls when the view is
     * declared in XML. It is the only constructor, so code that creates the view directly has to
     * supply both arguments.
     */
    public DriverDetailController(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true makes the layout's views children of this
        // LinearLayout. The findViewById calls below search those children, so they must come
        // after this line or they return null.
        layoutInflater.inflate(R.layout.driver_detail, this, true); 
        // Each lookup is cast to the type expected for its id; if driver_detail declares a
        // different widget type, construction fails here with ClassCastException.
        name = (TextView)findViewById(R.id.driver_detail_name);
        gender = (TextView)findViewById(R.id.driver_detail_gender_id);
        ridesGiven = (TextView)findViewById(R.id.driver_detail_total_rides_given_id);
        credit = (ImageView)findViewById(R.id.driver_detail_driver_credit);
        callerYieldRate = (TextView)findViewById(R.id.driver_detail_caller_yield_rate);
        vehicleType = (TextView)findViewById(R.id.driver_detail_vehicle_type);
        vehicleMake = (TextView)findViewById(R.id.driver_detail_vehicle_make);
        vehicleColor = (TextView)findViewById(R.id.driver_detail_vehicle_color);
        vehiclePlateNumber = (TextView)findViewById(R.id.driver_detail_vehicle_plate_number);
        
        
        manner = (TextView)findViewById(R.id.driver_detail_manner_value);
        cleanness = (TextView)findViewById(R.id.driver_detail_cleanness_value);
        credibility = (TextView)findViewById(R.id.driver_detail_credibility_value);
        safety = (TextView)findViewById(R.id.driver_detail_safety_value);
        economy = (TextView)findViewById(R.id.driver_detail_economy_value);
        
        emailGroup1= (TextView)findViewById(R.id.driver_detail_email_1);    
        emailGroup2= (TextView)findViewById(R.id.driver_detail_email_2);        
        emailGroup3= (TextView)findViewById(R.id.driver_detail_email_3);        
        
        // Field numbers do not follow the id suffixes: problem1 reads problem_17, problem4 reads
        // problem_01 and problem10 reads problem_02. Match by id rather than by field index when
        // wiring data into these views.
        problem1 = (TextView)findViewById(R.id.driver_detail_problem_17);
        problem2 = (TextView)findViewById(R.id.driver_detail_problem_18);
        problem3 = (TextView)findViewById(R.id.driver_detail_problem_08);
        problem4 = (TextView)findViewById(R.id.driver_detail_problem_01);
        problem5 = (TextView)findViewById(R.id.driver_detail_problem_09);
        problem6 = (TextView)findViewById(R.id.driver_detail_problem_10);
        problem7 = (TextView)findViewById(R.id.driver_detail_problem_11);
        problem8 = (TextView)findViewById(R.id.driver_detail_problem_12);
        problem9 = (TextView)findViewById(R.id.driver_detail_problem_13);
        problem10 = (TextView)findViewById(R.id.driver_detail_problem_02);
        problem11 = (TextView)findViewById(R.id.driver_detail_problem_14);
        problem12 = (TextView)findViewById(R.id.driver_detail_problem_04);
        problem13 = (TextView)findViewById(R.id.driver_detail_problem_05);
        
        // This class never changes the progress bar after finding it; showing or hiding it is left
        // to callers through getProgressBar.
        progressBar = (ProgressBar)findViewById(R.id.driver_detail_progressbar);
    }
    
    /**
     * 根据评分改变星星数目
     * 
     * @param score
     */
    public void changeScore(int score) {
        // Scores fall into bands 600 wide starting at 1200, with the lower bound inclusive and the
        // upper bound exclusive. So 2500 lands in 2400–2999 and shows start5, and 6000 or more
        // shows start11. Anything under 1200, including zero and negative scores, shows start2.
        // The repeated lower-bound tests never change the result, because each earlier branch has
        // already taken the smaller values. The last branch is always true when reached, so every
        // int sets some image.
        if (score < 1200) {
            credit.setImageResource(R.drawable.start2);
        } else if (score >= 1200 && score < 1800) {
            credit.setImageResource(R.drawable.start3);
        } else if (score >= 1800 && score < 2400) {
            credit.setImageResource(R.drawable.start4);
        } else if (score >= 2400 && score < 3000) {
            credit.setImageResource(R.drawable.start5);
        } else if (score >= 3000 && score < 3600) {
            credit.setImageResource(R.drawable.start6);
        } else if (score >= 3600 && score < 4200) {
            credit.setImageResource(R.drawable.start7);
        } else if (score >= 4200 && score < 4800) {
            credit.setImageResource(R.drawable.start8);
        } else if (score >= 4800 && score < 5400) {
            credit.setImageResource(R.drawable.start9);
        } else if (score >= 5400 && score < 6000) {
            credit.setImageResource(R.drawable.start10);
        } else if (score >= 6000) {
            credit.setImageResource(R.drawable.start11);
        }
    }
    /**
     * Sets every problem field to "0%" (int 0 concatenated with "%"). It acts on whatever views
     * the fields hold at the time, including any swapped in through the setters.
     */
    public void resetProblems() {
        problem1.setText(0+"%");
        problem2.setText(0+"%");
        problem3.setText(0+"%");
        problem4.setText(0+"%");
        problem5.setText(0+"%");
        problem6.setText(0+"%");
        problem7.setText(0+"%");
        problem8.setText(0+"%");
        problem9.setText(0+"%");
        problem10.setText(0+"%");
        problem11.setText(0+"%");
        problem12.setText(0+"%");
        problem13.setText(0+"%");
    }
    /**
     * @return the name
     */
    public TextView getName() {
        // Getters hand out the live views inside this layout, so text set on them shows on screen
        // directly.
        return name;
    }
    /**
     * @param name the name to set
     */
    public void setName(TextView name) {
        // Setters only replace the stored reference. They neither add the new view to this layout
        // nor remove the old one, so later writes through the field go to the new view while the
        // inflated one stays on screen unchanged.
        this.name = name;
    }
    /**
     * @return the gender
     */
    public TextView getGender() {
        return gender;
    }
    /**
     * @param gender the gender to set
     */
    public void setGender(TextView gender) {
        this.gender = gender;
    }
    /**
     * @return the ridesGiven
     */
    public TextView getRidesGiven() {
        return ridesGiven;
    }
    /**
     * @param ridesGiven the ridesGiven to set
     */
    public void setRidesGiven(TextView ridesGiven) {
        this.ridesGiven = ridesGiven;
    }
    /**
     * @return the credit
     */
    public ImageView getCredit() {
        return credit;
    }
    /**
     * @param credit the credit to set
     */
    public void setCredit(ImageView credit) {
        this.credit = credit;
    }
    /**
     * @return the callerYieldRate
     */
    public TextView getCallerYieldRate() {
        return callerYieldRate;
    }
    /**
     * @param callerYieldRate the callerYieldRate to set
     */
    public void setCallerYieldRate(TextView callerYieldRate) {
        this.callerYieldRate = callerYieldRate;
    }
    /**
     * @return the vehicleType
     */
    public TextView getVehicleType() {
        return vehicleType;
    }
    /**
     * @param vehicleType the vehicleType to set
     */
    public void setVehicleType(TextView vehicleType) {
        this.vehicleType = vehicleType;
    }
    /**
     * @return the vehicleMake
     */
    public TextView getVehicleMake() {
        return vehicleMake;
    }
    /**
     * @param vehicleMake the vehicleMake to set
     */
    public void setVehicleMake(TextView vehicleMake) {
        this.vehicleMake = vehicleMake;
    }
    /**
     * @return the vehicleColor
     */
    public TextView getVehicleColor() {
        return vehicleColor;
    }
    /**
     * @param vehicleColor the vehicleColor to set
     */
    public void setVehicleColor(TextView vehicleColor) {
        this.vehicleColor = vehicleColor;
    }
    /**
     * @return the vehiclePlateNumber
     */
    public TextView getVehiclePlateNumber() {
        return vehiclePlateNumber;
    }
    /**
     * @param vehiclePlateNumber the vehiclePlateNumber to set
     */
    public void setVehiclePlateNumber(TextView vehiclePlateNumber) {
        this.vehiclePlateNumber = vehiclePlateNumber;
    }
    /**
     * @return the manner
     */
    public TextView getManner() {
        return manner;
    }
    /**
     * @param manner the manner to set
     */
    public void setManner(TextView manner) {
        this.manner = manner;
    }
    /**
     * @return the cleanness
     */
    public TextView getCleanness() {
        return cleanness;
    }
    /**
     * @param cleanness the cleanness to set
     */
    public void setCleanness(TextView cleanness) {
        this.cleanness = cleanness;
    }
    /**
     * @return the credibility
     */
    public TextView getCredibility() {
        return credibility;
    }
    /**
     * @param credibility the credibility to set
     */
    public void setCredibility(TextView credibility) {
        this.credibility = credibility;
    }
    /**
     * @return the safety
     */
    public TextView getSafety() {
        return safety;
    }
    /**
     * @param safety the safety to set
     */
    public void setSafety(TextView safety) {
        this.safety = safety;
    }
    /**
     * @return the economy
     */
    public TextView getEconomy() {
        return economy;
    }
    /**
     * @param economy the economy to set
     */
    public void setEconomy(TextView economy) {
        this.economy = economy;
    }
    /**
     * @return the emailGroup1
     */
    public TextView getEmailGroup1() {
        return emailGroup1;
    }
    /**
     * @param emailGroup1 the emailGroup1 to set
     */
    public void setEmailGroup1(TextView emailGroup1) {
        this.emailGroup1 = emailGroup1;
    }
    /**
     * @return the emailGroup2
     */
    public TextView getEmailGroup2() {
        return emailGroup2;
    }
    /**
     * @param emailGroup2 the emailGroup2 to set
     */
    public void setEmailGroup2(TextView emailGroup2) {
        this.emailGroup2 = emailGroup2;
    }
    /**
     * @return the emailGroup3
     */
    public TextView getEmailGroup3() {
        return emailGroup3;
    }
    /**
     * @param emailGroup3 the emailGroup3 to set
     */
    public void setEmailGroup3(TextView emailGroup3) {
        this.emailGroup3 = emailGroup3;
    }
    /**
     * @return the problem1
     */
    public TextView getProblem1() {
        return problem1;
    }
    /**
     * @param problem1 the problem1 to set
     */
    public void setProblem1(TextView problem1) {
        this.problem1 = problem1;
    }
    /**
     * @return the problem2
     */
    public TextView getProblem2() {
        return problem2;
    }
    /**
     * @param problem2 the problem2 to set
     */
    public void setProblem2(TextView problem2) {
        this.problem2 = problem2;
    }
    /**
     * @return the problem3
     */
    public TextView getProblem3() {
        return problem3;
    }
    /**
     * @param problem3 the problem3 to set
     */
    public void setProblem3(TextView problem3) {
        this.problem3 = problem3;
    }
    /**
     * @return the problem4
     */
    public TextView getProblem4() {
        return problem4;
    }
    /**
     * @param problem4 the problem4 to set
     */
    public void setProblem4(TextView problem4) {
        this.problem4 = problem4;
    }
    /**
     * @return the problem5
     */
    public TextView getProblem5() {
        return problem5;
    }
    /**
     * @param problem5 the problem5 to set
     */
    public void setProblem5(TextView problem5) {
        this.problem5 = problem5;
    }
    /**
     * @return the problem6
     */
    public TextView getProblem6() {
        return problem6;
    }
    /**
     * @param problem6 the problem6 to set
     */
    public void setProblem6(TextView problem6) {
        this.problem6 = problem6;
    }
    /**
     * @return the problem7
     */
    public TextView getProblem7() {
        return problem7;
    }
    /**
     * @param problem7 the problem7 to set
     */
    public void setProblem7(TextView problem7) {
        this.problem7 = problem7;
    }
    /**
     * @return the problem8
     */
    public TextView getProblem8() {
        return problem8;
    }
    /**
     * @param problem8 the problem8 to set
     */
    public void setProblem8(TextView problem8) {
        this.problem8 = problem8;
    }
    /**
     * @return the problem9
     */
    public TextView getProblem9() {
        return problem9;
    }
    /**
     * @param problem9 the problem9 to set
     */
    public void setProblem9(TextView problem9) {
        this.problem9 = problem9;
    }
    /**
     * @return the problem10
     */
    public TextView getProblem10() {
        return problem10;
    }
    /**
     * @param problem10 the problem10 to set
     */
    public void setProblem10(TextView problem10) {
        this.problem10 = problem10;
    }
    /**
     * @return the problem11
     */
    public TextView getProblem11() {
        return problem11;
    }
    /**
     * @param problem11 the problem11 to set
     */
    public void setProblem11(TextView problem11) {
        this.problem11 = problem11;
    }
    /**
     * @return the problem12
     */
    public TextView getProblem12() {
        return problem12;
    }
    /**
     * @param problem12 the problem12 to set
     */
    public void setProblem12(TextView problem12) {
        this.problem12 = problem12;
    }
    /**
     * @return the problem13
     */
    public TextView getProblem13() {
        return problem13;
    }
    /**
     * @param problem13 the problem13 to set
     */
    public void setProblem13(TextView problem13) {
        this.problem13 = problem13;
    }
    /**
     * @return the progressBar
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    /**
     * @param progressBar the progressBar to set
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
    
    
}
