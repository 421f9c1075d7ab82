/*
 * Shows a four-page swipeable intro, where each page is an ImageFragment and a row of dot images
 * marks progress, then records that the intro was seen and moves on. onCreate calls findViewById,
 * init and setListener in that order, because init and the listeners use the views found first.
 * The shared field length sets both the adapter's page count and the size of the dot array, while
 * setCurrentDot assumes exactly four dots. Skip and done both store the seen flag and then open
 * the login screen if the network check passes, or the main screen in offline mode if it fails.
 */
package cn.quavero.cubinote.guidepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.quavero.cubinote.BaseActivity;
import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.MainActivity;
import cn.quavero.cubinote.R;
import cn.quavero.cubinote.smartconfig.WifiAdmin;
import cn.quavero.cubinote.user.LoginActivity;

public class GuideActivity extends BaseActivity{
    private ViewPager viewPager;

    private LinearLayout dotContain;
    private ImageView[] dots;
    private TextView skipBtn;
    private TextView doneBtn;
    /**
     * Page count shared by the adapter, the dot array and the last-page test in onPageSelected;
     * setCurrentDot hard-codes four dots, so its switch must change along with this value.
     */
    private int length = 4; //ViewPager的长度

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        findViewById();
        init();
        setListener();

    }
    @Override
    protected void findViewById() {
        viewPager = findViewById(R.id.viewpager);
        skipBtn = findViewById(R.id.guide_skip_btn);
        doneBtn = findViewById(R.id.guide_next_btn);
    }

    @Override
    protected void init() {
        FragmentManager fm = getSupportFragmentManager();
        GuidePagerAdapter mAdapter = new GuidePagerAdapter(fm);
        viewPager.setAdapter(mAdapter);
        // The starting state matches what onPageSelected gives for position 0: skip shown, done
        // hidden.
        skipBtn.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.GONE);
        initDots();
    }

    @Override
    protected void setListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageSelected(int pos)
            {
                // With length 4, position 3 shows only done, position 0 shows only skip, and
                // positions 1 and 2 show neither button.
                if(pos == length-1){
                    skipBtn.setVisibility(View.GONE);
                    doneBtn.setVisibility(View.VISIBLE);
                }else if(pos == 0){
                    skipBtn.setVisibility(View.VISIBLE);
                    doneBtn.setVisibility(View.GONE);
                }else{
                    skipBtn.setVisibility(View.GONE);
                    doneBtn.setVisibility(View.GONE);
                }
                setCurrentDot(pos);
            }

        });


        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setGuided();
                goToLogin();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                setGuided();
                goToLogin();
            }
        });
    }

    /**
     * 初始化底部小点
     */
    private void initDots()
    {
        // The dots are existing children of this layout and are not created here, so it must hold
        // at least length ImageView children in page order.
        dotContain = findViewById(R.id.ll);
        dots = new ImageView[length];

        //循环取得小点图片
        for (int i = 0; i < length; i++)
        {

            dots[i] = (ImageView) dotContain.getChildAt(i);

            if(i==0){
                dots[i].setImageResource(R.drawable.guide_1);
            }else{
                dots[i].setImageResource(R.drawable.guide_pot_unchecked);
            }

        }
    }

    /**
     * Fills the dots cumulatively: every dot up to and including position gets its own guide
     * image, and later dots get the unchecked image. For example, position 2 gives guide_1,
     * guide_2, guide_3, then unchecked. Positions outside 0 to 3 leave the dots unchanged.
     */
    private void setCurrentDot(int position) {

        switch (position){
            case 0:
                dots[0].setImageResource(R.drawable.guide_1);
                dots[1].setImageResource(R.drawable.guide_pot_unchecked);
                dots[2].setImageResource(R.drawable.guide_pot_unchecked);
                dots[3].setImageResource(R.drawable.guide_pot_unchecked);
                break;
            case 1:
                dots[0].setImageResource(R.drawable.guide_1);
                dots[1].setImageResource(R.drawable.guide_2);
                dots[2].setImageResource(R.drawable.guide_pot_unchecked);
                dots[3].setImageResource(R.drawable.guide_pot_unchecked);
                break;
            case 2:
                dots[0].setImageResource(R.drawable.guide_1);
                dots[1].setImageResource(R.drawable.guide_2);
                dots[2].setImageResource(R.drawable.guide_3);
                dots[3].setImageResource(R.drawable.guide_pot_unchecked);
                break;
            case 3:
                dots[0].setImageResource(R.drawable.guide_1);
                dots[1].setImageResource(R.drawable.guide_2);
                dots[2].setImageResource(R.drawable.guide_3);
                dots[3].setImageResource(R.drawable.guide_4);
                break;
        }
    }

    /**
     * 首次进入Guide，设置标记
     */
    private void setGuided() {
        // Marks the intro as seen under isFirstIn in the app's private preferences; commit writes
        // synchronously, so the flag is stored before the next screen starts.
        SharedPreferences preferences = getSharedPreferences("cn.quavero.cubinote",MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        //存入数据
        edit.putBoolean("isFirstIn", false);
        //提交修改
        edit.commit();
    }

    private void goToLogin() {
        // The network check decides the next screen. Without a connection, the main screen opens
        // with fromActivity set to GuideActivity and the global offline flag set. With a
        // connection, the login screen opens and this activity finishes.
        if (! WifiAdmin.IsNetworkAvailable(getApplicationContext(), false, GuideActivity.this)){
            Intent intent = new Intent();
            intent.setClass(GuideActivity.this, MainActivity.class);
            intent.putExtra("fromActivity","GuideActivity");
            startActivity(intent);
            GlobalInfo.OFFLINE_MODE = true;
        }else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds each page on demand as a new ImageFragment and puts its index in the arguments bundle
     * under position, which the fragment reads back in onCreateView.
     */
    class GuidePagerAdapter extends FragmentStatePagerAdapter {

        public GuidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putInt("position", i);
            fragment.setArguments(args);
            return fragment;

        }


        @Override
        public int getCount()
        {
            return length;
        }

    }

    @Override
    protected void reLayout() {

    }

}
