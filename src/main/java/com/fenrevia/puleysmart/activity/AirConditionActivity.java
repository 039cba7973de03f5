/*
 * Drives an air conditioner through an IR remote. The remote's state is held as small integer
 * codes for power, mode, temperature offset, wind speed, wind direction, the last key pressed and
 * the temperature direction. Button taps and the temperature dial update these codes, and
 * getAirIndex folds them into one code number that is sent through IrRemoteOperatorManager.
 * initData restores the state from the database via getAirOperate, and onStop saves it via
 * insertAirOperate, so the panel reopens with its last settings. current_mode drives the panel's
 * own decisions, while c_mode holds the value used in the code; switchMode and getAirOperate keep
 * the two in step.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.LogUtil;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteOperatorManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.greendao.DbManager;
import com.fenrevia.puleysmart.greendao.mode.AirOperateInfo;
import com.fenrevia.puleysmart.model.AirOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.TempControlView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空调面板类
 */

public class AirConditionActivity extends BaseActivity implements View.OnClickListener {

    private HorizontalTitleLayout title_layout;
    private TempControlView air_temp;
    private TextView air_room_name;
    private TextView air_sweep_tv;
    private TextView air_speed_tv;
    private IrDevice irDevice;
    private IrRemote irRemote;
    /**
     * The MODE_* numbers are the panel's own numbering and differ from c_mode: for example
     * MODE_COLD is 2, but cold is 1 in c_mode.
     */
    private final int MODE_AUTO = 1;
    private final int MODE_COLD = 2;
    private final int MODE_DRY = 3;
    private final int MODE_HOT = 4;//制热
    private final int MODE_WIND = 5;
    private final int MODE_CLOSE = 6;
    private int current_mode = MODE_CLOSE;
    /**
     * Parsed as an integer in getAirIndex, where 14, 15000 and 3000 each choose a different code
     * formula.
     */
    private String key_squency;
    /**
     * Dial temperature in degrees for cold and hot. switchMode restores it when returning to those
     * modes, since auto, dry and wind show a fixed 18.
     */
    private int number=24;

    private int c_onoff=0;//开关（0-开 1-关）
    private int c_mode=1;//模式(0-自动 1-制冷 2-除湿 3-送风 4-制热)

    /**
     * An offset from 16 degrees, clamped to 0..14 in onClick, which matches the dial's 16–30
     * range; 24 degrees is stored as 8.
     */
    private int c_temp=8;//温度
    private int c_wind=0;//风速(风速 0-自动 1-低 2-中 3-高)
    private int c_winddir=0;//风向(0-自动 1-上下1 2-上下2 3-左右1 4-左右 2)

    private int c_key=0;//按哪个按纽的序号 同空调编码表最左一栏 0：开关 1：模式 2：温度 3：风速 4-风向
    /**
     * 0 means the last temperature step went up and 1 means down.
     */
    private int temp_f=0;//温度加减按钮


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRegisterEventBus(true);
        setContentView(R.layout.activity_air_condition);
        getIntentData();
        // Without a device nothing is set up, so the layout appears with no data or listeners.
        if (null == irDevice) {
            return;
        }
        initView();
        // initData uses the views found by initView, so initView must run first.
        initData();
        initListener();
    }

    /**
     * 初始化view
     */
    public void initView() {
        title_layout = findViewById(R.id.title_layout);
        air_temp = findViewById(R.id.air_temp);
        air_room_name = findViewById(R.id.air_room_name);
        air_sweep_tv = findViewById(R.id.air_sweep_tv);
        air_speed_tv = findViewById(R.id.air_speed_tv);
    }


    /**
     * 初始化数据
     */
    public void initData() {
        //设置默认值
        key_squency=irDevice.getKeySquency();
        // Also used by onEventMainThread to read the remote's online state.
        irRemote = IrRemoteManager.findIrRemote(irDevice.getId());
        title_layout.setTitleContent(irDevice.getName());
        title_layout.setRightImgSrc(irRemote.getOnline() == 1 ? R.mipmap.remote_on : R.mipmap.remote_off);
        air_temp.setAngleRate(3);
        // The 16–30 range matches c_temp's 0..14 offset.
        air_temp.setTemp(16, 30, 16);
        air_room_name.setText(irDevice.getRoom().getName());
        // Overwrites the defaults above with the last saved state, if there is one.
        getAirOperate();
    }

    /**
     * 初始化监听器
     */
    public void initListener() {
        air_temp.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void onTempChange(int temp) {
            }
        });
        air_temp.setOnTempChangeCompleteListener(new TempControlView.OnTempChangeCompleteListener() {
            @Override
            public void onTempChangeComplete(int temp) {
                // Only cold and hot send a code from the dial. A release at 25 gives c_temp 9, and
                // temp_f tells whether the dial was turned down.
                if (current_mode == MODE_COLD || current_mode == MODE_HOT) {
                    temp_f = temp - 16 < c_temp ? 1 : 0;
                    c_temp = temp - 16;
                    number = temp;
                    c_key=2;
                    getAirIndex();//发送红外信号

                }
            }
        });
    }

    /**
     * 启动空调面板
     */
    public static void startIntent(Context context, IrDevice irDevice) {
        // The device is passed under "ir", the same key getIntentData reads back.
        Intent intent = new Intent(context, AirConditionActivity.class);
        intent.putExtra("ir", irDevice);
        context.startActivity(intent);
    }

    /**
     * 获取前一个页面的数据
     */
    public void getIntentData() {
        irDevice = getIntent().getParcelableExtra("ir");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        // Only IR_REMOTE_CHANGE is handled. The icon and toast follow the irRemote object found in
        // initData.
        switch (eventMessage.getAction()) {
            case "IR_REMOTE_CHANGE":
                if (irRemote.isOnline()) {
                    ToastManager.showToast(R.string.remote_online);
                } else {
                    ToastManager.showToast(R.string.remote_offline);
                }
                title_layout.setRightImgSrc(irRemote.getOnline() == 1 ? R.mipmap.remote_on : R.mipmap.remote_off);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case updates the codes and then breaks to the single send at the end. Only the mode
        // check in the temperature cases returns early and skips it.
        switch (v.getId()) {
            case R.id.air_off://关闭空调
                current_mode = MODE_CLOSE;
                air_temp.setTemp(16);
                air_temp.setStatu("------");

                // Clearing both texts makes showOnclickStatus block the other buttons until
                // power-on fills them again.
                c_onoff=1;
                c_key=0;
                air_sweep_tv.setText("");
                air_speed_tv.setText("");
                break;

            case R.id.air_on://开启空调
                /**
                 * 开启时默认温度为24度，制冷模式，风向和风速为自动
                 */
                current_mode = MODE_COLD;
                air_temp.setStatu(getResources().getString(R.string.air_cold));
                air_temp.setTemp(24);
                number = 24;
                c_onoff=0;
                c_mode=1;
                c_temp=8;
                c_wind=0;
                c_winddir=0;
                c_key=0;
                air_sweep_tv.setText(getString(R.string.ir_air_auto));
                air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.ir_air_speed_auto));
                break;

            case R.id.air_mode://模式切换
                // Modes cycle close→auto→cold→dry→wind→hot→auto.
                if(showOnclickStatus())break;
                switch (current_mode) {
                    case MODE_AUTO:
                        switchMode(MODE_COLD);
                        break;
                    case MODE_CLOSE:
                        switchMode(MODE_AUTO);
                        break;
                    case MODE_COLD:
                        switchMode(MODE_DRY);
                        break;
                    case MODE_DRY:
                        switchMode(MODE_WIND);
                        break;
                    case MODE_WIND:
                        switchMode(MODE_HOT);
                        break;
                    case MODE_HOT:
                        switchMode(MODE_AUTO);
                        break;
                }

                break;

            case R.id.air_temp_add://温度加
                // Temperature keys act only in cold or hot. This return is the one path that sends
                // nothing.
                if (current_mode != MODE_COLD && current_mode != MODE_HOT) {
                    ToastManager.showToast(R.string.air_mode_tip);
                    return;
                }
                if(showOnclickStatus())break;
                air_temp.addTemp();
                if (current_mode == MODE_COLD || current_mode == MODE_HOT) {
                    number++;
                }
                // c_temp is capped at 14 (30 degrees); number is incremented separately for the
                // dial.
                c_temp++;
                if(c_temp>14)c_temp=14;

                c_key=2;
                temp_f=0;

                break;
            case R.id.air_temp_reduce://温度减
                if (current_mode != MODE_COLD && current_mode != MODE_HOT) {
                    ToastManager.showToast(R.string.air_mode_tip);
                    return;
                }
                if(showOnclickStatus())break;
                air_temp.duceTemp();
                if (current_mode == MODE_COLD || current_mode == MODE_HOT) {
                    number--;
                }
                c_temp--;
                if(c_temp<0)c_temp=0;

                c_key=2;
                temp_f=1;

                break;

            case R.id.air_up_down://空调上下调节
                if(showOnclickStatus())break;
                // Steps through 1 and 2: from 0 it goes to 1, from 1 to 2, and from 2, 3 or 4 back
                // to 1.
                c_winddir++;
                if(c_winddir>2)c_winddir=1;

                c_key=4;
                air_sweep_tv.setText(getString(R.string.ir_air_up_down));
                break;
            case R.id.air_left_right://空调左右调节
                if(showOnclickStatus())break;
                // Keeps the value in 3..4: from 3 it goes to 4, and any other value ends at 3.
                c_winddir++;
                if(c_winddir>=3&&c_winddir<=4){

                }
                else{
                    c_winddir=3;
                }

                c_key=4;
                air_sweep_tv.setText(getString(R.string.ir_air_left_right));
                break;
            case R.id.air_speed://空调速度
                if(showOnclickStatus())break;
                c_wind++;
                // Cycles 0→1→2→3→0 through the modulo.
                c_wind=c_wind%4;

                c_key=3;
                switch (c_wind){
                    case 0:
                        air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.ir_air_speed_auto));
                        break;
                    case 1:
                        air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.camera_security_low));
                        break;
                    case 2:
                        air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.camera_security_mid));
                        break;
                    case 3:
                        air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.camera_security_high));
                        break;
                }

                break;
        }

        // Reached by every case that breaks, including those stopped by showOnclickStatus, so each
        // tap sends the current state.
        getAirIndex();//发送红外信号
    }

    /**
     * 转换模式
     *
     * @param mode
     */
    private void switchMode(int mode) {
        // Leaves c_key unchanged when the mode is already selected.
        if (current_mode == mode) {
            return;
        }
        switch (mode) {
            case MODE_AUTO:
                // Auto, dry and wind show a fixed 18 on the dial, while cold and hot restore
                // number.
                air_temp.setTemp(18);
                air_temp.setStatu(getResources().getString(R.string.air_auto));
                current_mode = mode;
                c_mode=0;
                break;
            case MODE_COLD:
                air_temp.setTemp(number);
                air_temp.setStatu(getResources().getString(R.string.air_cold));
                current_mode = mode;
                c_mode=1;
                break;
            case MODE_DRY:
                air_temp.setTemp(18);
                air_temp.setStatu(getResources().getString(R.string.air_dry));
                current_mode = mode;
                c_mode=2;
                break;
            case MODE_WIND:
                air_temp.setTemp(18);
                air_temp.setStatu(getResources().getString(R.string.air_wind));
                current_mode = mode;
                c_mode=3;
                break;
            case MODE_HOT:
                air_temp.setTemp(number);
                air_temp.setStatu(getResources().getString(R.string.air_hot));
                current_mode = mode;
                c_mode=4;
                break;
        }

        c_key=1;
    }

    /**
     * 计算出要发送的红外码值
     */
    public void getAirIndex(){
        int aircode=1;
        // Throws NumberFormatException if key_squency is not an integer. For types other than the
        // three below, aircode stays 1.
        int RType=Integer.parseInt(key_squency);

        LogUtil.d("plue","getAirIndex   RType: "+RType+"  c_onoff: "+c_onoff+"  c_mode: "+c_mode+"  c_temp: "+c_temp+"  " +
                "c_wind: "+c_wind+"  c_winddir: "+c_winddir+"  c_key: "+c_key);

        //按遥控码表类型计算码值
        if(RType==14){
            switch (c_key){
                case 0:
                    //开关
                    aircode=c_onoff;
                    break;
                case 1:
                    //模式
                    aircode=3+c_mode;
                    break;
                case 2:
                    //温度
                    aircode=temp_f==0?7:8;
                    break;
                case 3:
                    //风速
                    aircode=9+c_wind;
                    break;
                case 4:
                    //风向
                    aircode=13+c_winddir;
                    break;
            }

        }else if(RType==15000){
            // A mixed-radix index: c_key 0..4 steps by 1, winddir 0..4 by 5, wind 0..3 by 25, temp
            // 0..14 by 100, mode 0..4 by 1500 and power by 7500, for 15000 codes in all. Power on,
            // cold, 24 degrees, auto wind and direction, with the temperature key, gives
            // 1+1500+800+2 = 2303.
            aircode=aircode+c_onoff*7500+c_mode*1500+c_temp*100+c_wind*25+c_winddir*5+c_key;
        }else if(RType==3000){
            // The same scheme without the key digit: winddir by 1, wind by 5, temp by 20, mode by
            // 300 and power by 1500, for 3000 codes. Power on, cold, 24 degrees and auto gives
            // 1+300+160 = 461.
            aircode=aircode+c_onoff*1500+c_mode*300+c_temp*20+c_wind*5+c_winddir;
        }

        // The code travels as a decimal string, together with the device id and model id.
        IrRemoteOperatorManager.OperateAir(this,irDevice.getId() + "", irDevice.getModelId(), aircode+"");
    }

    @Override
    protected void onStop() {
        // Runs every time the screen stops, so the database always holds the state as it was when
        // the panel was left; without a device there is no state to keep.
        super.onStop();
        //把空调遥控面板的状态存进数据库
        if (null != irDevice) {
            insertAirOperate();
        }
    }
    /**
     * 保存空调的状态
     */
    public void insertAirOperate(){
        // Every field is stored as a string; getAirOperate parses them back with Integer.parseInt.
        AirOperate airOperate=new AirOperate();
        airOperate.setIrId(irDevice.getId()+"");
        airOperate.setName(irDevice.getName());
        airOperate.setOnoff(c_onoff+"");
        airOperate.setTemp(c_temp+"");
        airOperate.setMode(c_mode+"");
        airOperate.setSweep(c_winddir+"");
        airOperate.setSpeed(c_wind+"");
        airOperate.setKey(c_key+"");
        airOperate.setTemp_f(temp_f+"");
        DaoHelper.getHelper().insertAirOperateData(this,airOperate);
    }

    /**
     * 判断当前是否是处于不可点击的状态(当前的风速或风向的文字状态为空时，把模式、温度、风向等状态更新到数据库，
     * 然后再次查询数据库，更新文字状态，再次点击时文字状态不为空就可以正常点击了)
     * @return
     */
    public boolean showOnclickStatus(){
        String sweep = air_sweep_tv.getText().toString().trim();
        String speed = air_speed_tv.getText().toString().trim();
        // If no stored record exists it still returns true, so the tap changes nothing, although
        // onClick sends a code after the break. Once the record is updated, getAirOperate fills
        // the texts and the next tap passes.
        if(TextUtils.isEmpty(sweep)||TextUtils.isEmpty(speed)){
            //空调状态为未初始化状态
            AirOperateInfo airOperateInfo = DaoHelper.getHelper().queryAirOperate(this, irDevice.getId() + "");
            if(null!=airOperateInfo){
                //更新空调状态的数据库
                airOperateInfo.setOnoff("0");
                airOperateInfo.setTemp(c_temp+"");
                airOperateInfo.setMode(c_mode+"");
                airOperateInfo.setSweep(c_winddir+"");
                airOperateInfo.setSpeed(c_wind+"");
                airOperateInfo.setKey(c_key+"");
                airOperateInfo.setTemp_f(temp_f+"");
                DbManager.getInstance().getDaoSession(this).getAirOperateInfoDao().update(airOperateInfo);
                getAirOperate();
            }
            return true;
        }
        return false;
    }

    /**
     * 从数据库读取最近一次的操作状态并刷新界面
     */
    public void getAirOperate(){
        // Each stored field is applied only when it is non-empty, and a non-numeric value would
        // throw in parseInt.
        AirOperate airOperate = DaoHelper.getHelper().queryAirOperateData(this, irDevice.getId() + "");
        if(null==airOperate)return;

        if (!TextUtils.isEmpty(airOperate.getOnoff())) {//开关
            c_onoff = Integer.parseInt(airOperate.getOnoff());
            // Returning here leaves both texts empty, so showOnclickStatus keeps blocking the
            // mode, temperature, sweep and speed buttons.
            if(c_onoff==1){
                //关了直接退出就不用再初始化界面了
                return;
            }
        }

        if (!TextUtils.isEmpty(airOperate.getMode())) {//模式
            c_mode = Integer.parseInt(airOperate.getMode());
            switch (c_mode){
                case 0:
                    air_temp.setStatu(getResources().getString(R.string.air_auto));
                    current_mode = MODE_AUTO;
                    break;
                case 1:
                    air_temp.setStatu(getResources().getString(R.string.air_cold));
                    current_mode = MODE_COLD;
                    break;
                case 2:
                    air_temp.setStatu(getResources().getString(R.string.air_dry));
                    current_mode = MODE_DRY;
                    break;
                case 3:
                    air_temp.setStatu(getResources().getString(R.string.air_wind));
                    current_mode = MODE_WIND;
                    break;
                case 4:
                    air_temp.setStatu(getResources().getString(R.string.air_hot));
                    current_mode = MODE_HOT;
                    break;
            }
        }

        if (!TextUtils.isEmpty(airOperate.getTemp())) {//温度
            c_temp = Integer.parseInt(airOperate.getTemp());
            air_temp.setTemp(c_temp + 16);
            // Keeps number in step, so that switching back to cold or hot shows the restored
            // value, such as 8 → 24 degrees.
            number=(c_temp + 16);
        }
        if (!TextUtils.isEmpty(airOperate.getSweep())) {
            c_winddir = Integer.parseInt(airOperate.getSweep());//风向(0-自动 1-上下1 2-上下2 3-左右1 4-左右 2)

            // 0 shows auto, 1–2 shows up/down and 3–4 shows left/right, the same ranges the sweep
            // buttons cycle through.
            if(c_winddir==0){
                air_sweep_tv.setText(getString(R.string.ir_air_auto));
            }
            if(c_winddir<=2&&c_winddir>0){
                air_sweep_tv.setText(getString(R.string.ir_air_up_down));
            }
            if(c_winddir<=4&&c_winddir>2){
                air_sweep_tv.setText(getString(R.string.ir_air_left_right));
            }

        }
        if (!TextUtils.isEmpty(airOperate.getSpeed())) {
            c_wind = Integer.parseInt(airOperate.getSpeed());//风速(风速 0-自动 1-低 2-中 3-高)
            // The same texts onClick uses for speeds 0–3. Any other stored value leaves the text
            // as it was.
            switch (c_wind){
                case 0:
                    air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.ir_air_speed_auto));
                    break;
                case 1:
                    air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.camera_security_low));
                    break;
                case 2:
                    air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.camera_security_mid));
                    break;
                case 3:
                    air_speed_tv.setText(getString(R.string.ir_air_speed)+"："+getString(R.string.camera_security_high));
                    break;
            }
        }

        if (!TextUtils.isEmpty(airOperate.getKey())) {//按了什么按钮(同空调编码表最左一栏)
            // Restores the last key and direction so the state matches what was saved, although
            // nothing is sent until the next action.
            c_key = Integer.parseInt(airOperate.getKey());
        }
        if (!TextUtils.isEmpty(airOperate.getTemp_f())) {
            temp_f = Integer.parseInt(airOperate.getTemp_f());
        }

    }
}
