/*
 * Shows a swipeable help walkthrough whose pages depend on the type extra. onCreate inflates one
 * page view for each possible image. It then puts the chosen pages and their background drawables
 * into the parallel lists listviews and bitmaplist, and wires the page buttons. MyPagerAdapter
 * serves those lists to the ViewPager. A button on a middle page jumps to the next page, while the
 * last page's two buttons close the walkthrough and, depending on the type, open another screen.
 */
package com.symeza.symeza.cn_wuhuchuzuche.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.arroundservice.ArroundServiceMainActivity;

import java.util.ArrayList;
import java.util.List;

public class AboutLeaderController extends BaseActivity implements View.OnClickListener{

  /**
   * Extra key under which callers put one of the type values compared in onCreate and onClick.
   */
  public static final String INTENT_TYPE="type"; 
  private String type;
  
  /**
   * Drawable ids, matched by index to listviews: entry n is the background of page n.
   */
  private List<Integer> bitmaplist;
  
  private LayoutInflater mInflater;
  private List<View> listviews;
  private MyPagerAdapter myAdapter;
  private ViewPager aboutviewpager;
  
  private View aboutparking;
  private View aboutcarpool;
  private View aboutonline1;
  private View aboutonline2;
  private View aboutarround;
  private View aboutorder;
  
  private View taxihelp1;
  private View taxihelp2;
  private View taxihelp3;
  
  /**
   * Type value that selects the three taxi help pages; when its last page is dismissed, this type
   * only finishes.
   */
  public static final String TYPE_FOR_TAXI="typefortaxi";
  
  /**
   * Forward buttons, each jumping to a fixed page index. A type that does not set one leaves it
   * null, and the identity tests in onClick then never match it.
   */
  private Button firstviewbtn;
  private Button secondviewbtn;
  private Button thirdviewbtn;
  private Button lastviewbtn;
  private Button invisiblebtn;
  
  private Button fourthviewbtn;
  
  private Button fifthviewbtn;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_leader);
    myAdapter=new MyPagerAdapter();
    aboutviewpager=(ViewPager) findViewById(R.id.about_viewpager_Layout);
    aboutviewpager.setAdapter(myAdapter);
    listviews=new ArrayList<View>();
    mInflater=getLayoutInflater();
    // The same layout is inflated once per page so that each page is its own view instance; a view
    // can have only one parent, so one shared instance could not sit on two pages.
    aboutcarpool=mInflater.inflate(R.layout.about_leader_carpool, null);
    aboutonline1=mInflater.inflate(R.layout.about_leader_carpool, null);
    aboutonline2=mInflater.inflate(R.layout.about_leader_carpool, null);
    aboutarround=mInflater.inflate(R.layout.about_leader_carpool, null);
    aboutparking=mInflater.inflate(R.layout.about_leader_carpool, null);
    aboutorder=mInflater.inflate(R.layout.about_leader_carpool,null);
    
    taxihelp1=mInflater.inflate(R.layout.about_leader_carpool, null);
    taxihelp2=mInflater.inflate(R.layout.about_leader_carpool, null);
    taxihelp3=mInflater.inflate(R.layout.about_leader_carpool, null);
    
    type=getIntent().getStringExtra(INTENT_TYPE);
    
    bitmaplist=new ArrayList<Integer>();
    // Each branch must add to listviews and bitmaplist in the same order and set lastviewbtn and
    // invisiblebtn, which get their listeners after the chain. For example, the arround type
    // yields pages [arround, parking], so firstviewbtn on page 0 jumps to page 1 and the parking
    // page's buttons end the walkthrough.
    if(AboutActivity.ABOUT_ARROUND_TYPE.equals(type)){
      listviews.add(aboutarround);
      listviews.add(aboutparking);
      bitmaplist.add(R.drawable.about_arround);
      bitmaplist.add(R.drawable.about_parking);
      firstviewbtn=(Button)aboutarround.findViewById(R.id.about_leader_btn);
      lastviewbtn=(Button)aboutparking.findViewById(R.id.about_leader_btn);
      invisiblebtn=(Button)aboutparking.findViewById(R.id.about_leader_invisible_button);
      // The second button is made visible only on the last page of the chosen type.
      invisiblebtn.setVisibility(View.VISIBLE);
      firstviewbtn.setOnClickListener(this);
    }else if(AboutActivity.ABOUT_CARPOOL_TYPE.equals(type)){
      listviews.add(aboutcarpool);
      bitmaplist.add(R.drawable.about_carpool);
      invisiblebtn=(Button)aboutcarpool.findViewById(R.id.about_leader_invisible_button);
      invisiblebtn.setVisibility(View.VISIBLE);
      lastviewbtn=(Button)aboutcarpool.findViewById(R.id.about_leader_btn);
    }else if(AboutActivity.ABOUT_APPOINT_TYPE.equals(type)){
      listviews.add(aboutorder);
      bitmaplist.add(R.drawable.about_order);
      invisiblebtn=(Button)aboutorder.findViewById(R.id.about_leader_invisible_button);
      invisiblebtn.setVisibility(View.VISIBLE);
      lastviewbtn=(Button)aboutorder.findViewById(R.id.about_leader_btn);
    }else if(AboutActivity.ABOUT_REALTIME_TYPE.equals(type)){
      listviews.add(aboutonline1);
      listviews.add(aboutonline2);
      bitmaplist.add(R.drawable.about_online1);
      bitmaplist.add(R.drawable.about_online2);
      firstviewbtn=(Button)aboutonline1.findViewById(R.id.about_leader_btn);
      invisiblebtn=(Button)aboutonline2.findViewById(R.id.about_leader_invisible_button);
      invisiblebtn.setVisibility(View.VISIBLE);
      firstviewbtn.setOnClickListener(this);
      lastviewbtn=(Button)aboutonline2.findViewById(R.id.about_leader_btn);
    }else if(AboutActivity.ABOUT_ONLINE_TYPE.equals(type)){
      // The online type, sent by row 1 of AboutActivity, shows three pages: the two online pages,
      // then the order page.
      listviews.add(aboutonline1);
      listviews.add(aboutonline2);
      listviews.add(aboutorder);
      bitmaplist.add(R.drawable.about_online1);
      bitmaplist.add(R.drawable.about_online2);
      bitmaplist.add(R.drawable.about_order);
      firstviewbtn=(Button)aboutonline1.findViewById(R.id.about_leader_btn);
      secondviewbtn=(Button)aboutonline2.findViewById(R.id.about_leader_btn);
      lastviewbtn=(Button)aboutorder.findViewById(R.id.about_leader_btn);
      invisiblebtn=(Button)aboutorder.findViewById(R.id.about_leader_invisible_button);
      invisiblebtn.setVisibility(View.VISIBLE);
      firstviewbtn.setOnClickListener(this);
      secondviewbtn.setOnClickListener(this);
    }else if("ALL_HELP".equals(type)){
      listviews.add(aboutonline1);
      listviews.add(aboutonline2);
      listviews.add(aboutorder);
      listviews.add(aboutcarpool);
      listviews.add(aboutarround);
      listviews.add(aboutparking);
      bitmaplist.add(R.drawable.about_online1);
      bitmaplist.add(R.drawable.about_online2);
      bitmaplist.add(R.drawable.about_order);
      bitmaplist.add(R.drawable.about_carpool);
      bitmaplist.add(R.drawable.about_arround);
      bitmaplist.add(R.drawable.about_parking);
      firstviewbtn=(Button)aboutonline1.findViewById(R.id.about_leader_btn);
      secondviewbtn=(Button)aboutonline2.findViewById(R.id.about_leader_btn);
      thirdviewbtn=(Button)aboutorder.findViewById(R.id.about_leader_btn);
      fourthviewbtn=(Button)aboutcarpool.findViewById(R.id.about_leader_btn);
      fifthviewbtn=(Button)aboutarround.findViewById(R.id.about_leader_btn);
      lastviewbtn=(Button)aboutparking.findViewById(R.id.about_leader_btn);
      invisiblebtn=(Button)aboutparking.findViewById(R.id.about_leader_invisible_button);
      invisiblebtn.setVisibility(View.VISIBLE);
      firstviewbtn.setOnClickListener(this);
      secondviewbtn.setOnClickListener(this);
      thirdviewbtn.setOnClickListener(this);
      fourthviewbtn.setOnClickListener(this);
      fifthviewbtn.setOnClickListener(this);
    }else if(TYPE_FOR_TAXI.equals(type)){
      listviews.add(taxihelp1);
      listviews.add(taxihelp2);
      listviews.add(taxihelp3);
      bitmaplist.add(R.drawable.taxi_help1);
      bitmaplist.add(R.drawable.taxi_help2);
      bitmaplist.add(R.drawable.taxi_help3);
      
      // No thirdviewbtn here: with three pages, the third page's button is the last one.
      firstviewbtn=(Button)taxihelp1.findViewById(R.id.about_leader_btn);
      secondviewbtn=(Button)taxihelp2.findViewById(R.id.about_leader_btn);
      
      lastviewbtn=(Button)taxihelp3.findViewById(R.id.about_leader_btn);
      invisiblebtn=(Button)taxihelp3.findViewById(R.id.about_leader_invisible_button);
      invisiblebtn.setVisibility(View.VISIBLE);
      firstviewbtn.setOnClickListener(this);
      secondviewbtn.setOnClickListener(this);
    }
    invisiblebtn.setOnClickListener(this);
    lastviewbtn.setOnClickListener(this);
    aboutviewpager.setCurrentItem(0);
    // A limit of 3 keeps up to three pages on each side of the current one attached, so for types
    // with three pages or fewer every page stays built while swiping.
    aboutviewpager.setOffscreenPageLimit(3);
    // The listener only logs scroll events and changes no state.
    aboutviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

      @Override
      public void onPageScrollStateChanged(int state) {
        Log.d("k","onPageScrollStateChanged - "+state);
      }

      @Override
      public void onPageScrolled(int position, float arg1, int arg2) {
        Log.d("k","onPageScrolled - "+position);
      }

      @Override
      public void onPageSelected(int position) {
        Log.d("k","onPageSelected - "+position);
      }
      
    });
  }
  /**
   * Serves the pre-built page views by index; nothing is created per call, so the page count and
   * order are whatever onCreate put in the lists.
   */
  private class MyPagerAdapter extends PagerAdapter {
    public boolean isViewFromObject(View view, Object obj) {
      Log.d("k","isViewFromObject");
      // instantiateItem returns the page view itself as the key, so an identity check is the
      // match.
      return view == obj;
    }

    public int getCount() {
      Log.d("k","getCount");
      return listviews.size();
    }

    public Object instantiateItem(View container, int position) {
      Log.d("k","instantiateItem");
      // The background is set each time a page is attached, using the drawable at the same index.
      listviews.get(position).findViewById(R.id.about_leader_layout).setBackgroundResource(bitmaplist.get(position));
      ((ViewPager) container).addView(listviews.get(position), 0);
      return listviews.get(position);
    }

    /**
     * Removes the same instance instantiateItem added for this position; it stays in listviews and
     * is reused if the page comes back.
     */
    public void destroyItem(View container, int position, Object object) {
      Log.d("k","destroyItem");
      ((ViewPager) container).removeView(listviews.get(position));
    }

    public void finishUpdate(View container) {
      Log.d("k","finishUpdate");
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
      Log.d("k","restoreState");
    }

    /**
     * Returns no state, and restoreState ignores its input, so the adapter keeps nothing across
     * recreation.
     */
    public Parcelable saveState() {
      Log.d("k","saveState");
      return null;
    }

    public void startUpdate(View container) {
      Log.d("k","startUpdate");
    }
  }
  @Override
  public void onClick(View v) {
    if(v instanceof Button){
      Button b=(Button)v;
      // The last page's two buttons share this exit. Arround opens ArroundServiceMainActivity,
      // ALL_HELP and taxi just close, and every other type opens JoinInFirstActivity. finish()
      // only marks the activity for closing, so the following startActivity still runs.
      if(lastviewbtn==b||invisiblebtn==b){
        if(AboutActivity.ABOUT_ARROUND_TYPE.equals(type)){
          Intent i=new Intent(getApplicationContext(),ArroundServiceMainActivity.class);
          finish();
          startActivity(i);
        }else if("ALL_HELP".equals(type)){
          finish();
        }else if(TYPE_FOR_TAXI.equals(type)){
          finish();
        }else{
          Intent i=new Intent(getApplicationContext(),JoinInFirstActivity.class);
          finish();
          startActivity(i);
        }
      }else if(firstviewbtn==b){
        aboutviewpager.setCurrentItem(1);
      }else if(secondviewbtn==b){
        aboutviewpager.setCurrentItem(2);
      }else if(thirdviewbtn==b){
        aboutviewpager.setCurrentItem(3);
      }else if(fourthviewbtn==b){
        aboutviewpager.setCurrentItem(4);
      }else if(fifthviewbtn==b){
        aboutviewpager.setCurrentItem(5);
      }
    }
  }
}
