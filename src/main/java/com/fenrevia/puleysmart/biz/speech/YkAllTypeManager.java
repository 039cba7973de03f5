/*
 * Keeps one shared, lazily built list of YkAllType entries, each pairing appliance names with
 * string codes. getykAllTypeManager creates the single instance. The first time getykAllType finds
 * the list empty, it fills it through creatData, and on every call it returns that same list.
 */
package com.fenrevia.puleysmart.biz.speech;

import java.util.ArrayList;

public class YkAllTypeManager {
    private static volatile YkAllTypeManager ykAllTypeManager;
    private ArrayList<YkAllType> ykAllTypes=new ArrayList<>();
    YkAllType ykAllType;
    public static YkAllTypeManager getykAllTypeManager() {
        // Double-checked locking: the volatile field lets the unlocked null check see a fully
        // built instance, and the second check inside the lock keeps two racing threads from each
        // creating one.
        if (ykAllTypeManager == null) {
            synchronized (YkAllTypeManager.class) {
                if (ykAllTypeManager == null) {
                    ykAllTypeManager = new YkAllTypeManager();
                }
            }
        }
        return ykAllTypeManager;
    }
    public ArrayList<YkAllType> getykAllType(){
        if(ykAllTypes.size()<=0){
            creatData();
        }
        return ykAllTypes;
    }
    /**
     * Appends seven entries each time it runs, so a direct call on a filled list adds duplicates.
     * ykAllType is only a scratch reference and ends up pointing at the last entry.
     */
    public void creatData(){
        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"电视机顶盒","机顶盒"});
        // The second code of each pair equals the matching IrDeviceType constant, e.g. 空调 pairs
        // with 1, TID_AIR, and 投影仪 with 8, TID_PROJECTOR.
        ykAllType.setType(new String[]{"1","3"});
        ykAllTypes.add(ykAllType);

        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"电视"});
        ykAllType.setType(new String[]{"2","2"});
        ykAllTypes.add(ykAllType);

        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"空调"});
        ykAllType.setType(new String[]{"7","1"});
        ykAllTypes.add(ykAllType);

        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"投影仪"});
        ykAllType.setType(new String[]{"5","8"});
        ykAllTypes.add(ykAllType);

        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"风扇"});
        ykAllType.setType(new String[]{"6","5"});
        ykAllTypes.add(ykAllType);

        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"自定义电器"});
        ykAllType.setType(new String[]{"0","0"});
        ykAllTypes.add(ykAllType);

        ykAllType=new YkAllType();
        ykAllType.setName(new String[]{"设备"});
        // The catch-all entry lists every code used above plus 10, which equals
        // IrDeviceType.TID_NET_BOX.
        ykAllType.setType(new String[]{"1","3","2","7","5","10","6","0","8"});
        ykAllTypes.add(ykAllType);
    }
}
