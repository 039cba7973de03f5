/*
 * Reads and writes the app's local tables through the DaoSession from DbManager, converting
 * between model objects (AirOperate, IrRemote, IrDevice) and stored entities. Single-row writes
 * first look the row up by its natural key (IR device id, or device, model and key name) and reuse
 * the found entity, so insertOrReplace overwrites that row instead of clashing with a unique
 * index. insertCodeData and insertIrRemoteData each run in one transaction. For air-conditioner
 * codes and for a family's remotes, that transaction deletes the old rows before inserting, so a
 * failure leaves the old data in place. Model ids pass through nonNull on both write and lookup,
 * so rows saved with no model can still be found.
 */
package com.fenrevia.puleysmart.greendao;

import android.content.Context;

import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.greendao.mode.AirDataInfo;
import com.fenrevia.puleysmart.greendao.mode.AirOperateInfo;
import com.fenrevia.puleysmart.greendao.mode.IrDataInfo;
import com.fenrevia.puleysmart.greendao.mode.IrDeviceInfo;
import com.fenrevia.puleysmart.greendao.mode.IrRemoteInfo;
import com.fenrevia.puleysmart.model.AirOperate;
import com.fenrevia.puleysmart.model.Family;
import com.fenrevia.puleysmart.model.IrBrandCode;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库读写: 空调面板状态, 红外码 (空调按索引, 其他按键名), 家庭的红外遥控缓存
 */
public class DaoHelper {
    private static DaoHelper helper;

    /**
     * Lazily made single instance; synchronized so two threads cannot each create one. The helper
     * keeps no other state.
     */
    public static synchronized DaoHelper getHelper() {
        if (helper == null) {
            helper = new DaoHelper();
        }
        return helper;
    }

    private DaoSession getSession(Context context) {
        // Fetched on every call rather than kept, so the helper has no session of its own to hold
        // or refresh.
        return DbManager.getInstance().getDaoSession(context);
    }

    /**
     * 保存空调面板状态, 每个红外设备一行
     */
    public void insertAirOperateData(Context context, AirOperate airOperate) {
        // Reusing the found row keeps its _id; a fresh AirOperateInfo has a null id and gets a new
        // one on insert.
        AirOperateInfo info = queryAirOperate(context, airOperate.getIrId());
        if (info == null) {
            info = new AirOperateInfo();
            info.setIrId(airOperate.getIrId());
        }
        info.setName(airOperate.getName());
        info.setOnoff(airOperate.getOnoff());
        info.setTemp(airOperate.getTemp());
        info.setMode(airOperate.getMode());
        info.setSweep(airOperate.getSweep());
        info.setSpeed(airOperate.getSpeed());
        info.setKey(airOperate.getKey());
        info.setTemp_f(airOperate.getTemp_f());
        // insertOrReplace writes all columns, so a field the AirOperate left null is stored as
        // NULL over the old value.
        getSession(context).getAirOperateInfoDao().insertOrReplace(info);
    }

    public AirOperateInfo queryAirOperate(Context context, String irId) {
        // unique() returns null when no row matches; the unique IR_ID index keeps it from ever
        // seeing more than one.
        return getSession(context).getAirOperateInfoDao().queryBuilder()
                .where(AirOperateInfoDao.Properties.IrId.eq(irId)).unique();
    }

    public AirOperate queryAirOperateData(Context context, String irId) {
        AirOperateInfo info = queryAirOperate(context, irId);
        if (info == null) {
            return null;
        }
        // The database id is not copied; the AirOperate is keyed by irId alone.
        AirOperate airOperate = new AirOperate();
        airOperate.setIrId(info.getIrId());
        airOperate.setName(info.getName());
        airOperate.setOnoff(info.getOnoff());
        airOperate.setTemp(info.getTemp());
        airOperate.setMode(info.getMode());
        airOperate.setSweep(info.getSweep());
        airOperate.setSpeed(info.getSpeed());
        airOperate.setKey(info.getKey());
        airOperate.setTemp_f(info.getTemp_f());
        return airOperate;
    }

    /**
     * 保存学习到的按键码: learnJson 为 IrDeviceManager.generateLearnParams 的结果
     */
    public void insetIrLearnCodeData(Context context, JSONObject learnJson, String modelId, String deviceId) {
        JSONObject key = learnJson.optJSONObject("key");
        if (key == null) {
            return;
        }
        JSONArray keyList = key.optJSONArray("keylist");
        JSONArray keyValue = key.optJSONArray("keyvalue");
        if (keyList == null || keyValue == null) {
            return;
        }
        // keylist and keyvalue are parallel: name i pairs with code i, and the loop stops at the
        // shorter array, so 3 names and 2 codes save 2 keys. optString gives "" for a missing
        // entry.
        for (int i = 0; i < keyList.length() && i < keyValue.length(); i++) {
            insertIrData(context, deviceId, modelId, keyList.optString(i), keyValue.optString(i));
        }
    }

    /**
     * 保存一个按键码, 同一设备同一型号的同名按键会被替换
     */
    public void insertIrData(Context context, String irId, String modelId, String keyName, String code) {
        IrDataInfo info = queryIr(context, irId, modelId, keyName);
        if (info == null) {
            // A new row has a null id, so the insert assigns one; an existing row keeps its id and
            // only its code changes.
            info = new IrDataInfo(null, irId, keyName, nonNull(modelId), code);
        } else {
            info.setKeyvalue(code);
        }
        getSession(context).getIrDataInfoDao().insertOrReplace(info);
    }

    /**
     * 保存下载的型号码表: 空调按索引 (kfid) 存 AirDataInfo, 替换该设备原有的; 其他设备按键名 (kfid) 存 IrDataInfo,
     * 已有 (学习到) 的按键不覆盖
     */
    public void insertCodeData(final Context context, final IrDevice irDevice, final List<IrBrandCode> codes) {
        // The int id becomes the string the IR tables use, e.g. 12 gives "12".
        final String irId = irDevice.getId() + "";
        final String modelId = nonNull(irDevice.getModelId());
        final DaoSession session = getSession(context);
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                if (irDevice.getType() == 1) {
                    // An air conditioner's codes are replaced wholesale for this device and model;
                    // because the delete and the inserts share the transaction, a failure keeps
                    // the old codes.
                    session.getAirDataInfoDao().queryBuilder().where(AirDataInfoDao.Properties.Iid.eq(irId),
                            AirDataInfoDao.Properties.Modeid.eq(modelId)).buildDelete().executeDeleteWithoutDetachingEntities();
                    List<AirDataInfo> list = new ArrayList<>();
                    for (IrBrandCode code : codes) {
                        list.add(new AirDataInfo(null, irId, modelId, code.getKfid(), code.getCode()));
                    }
                    session.getAirDataInfoDao().insertInTx(list);
                    return;
                }
                for (IrBrandCode code : codes) {
                    // Checked here because insertIrData would overwrite an existing code; skipping
                    // keys already present keeps learned codes over downloaded ones.
                    if (queryIr(context, irId, modelId, code.getKfid()) == null) {
                        insertIrData(context, irId, modelId, code.getKfid(), code.getCode());
                    }
                }
            }
        });
    }

    public AirDataInfo queryAir(Context context, String irId, String modelId, String index) {
        return getSession(context).getAirDataInfoDao().queryBuilder()
                .where(AirDataInfoDao.Properties.Iid.eq(irId), AirDataInfoDao.Properties.Modeid.eq(nonNull(modelId)),
                        AirDataInfoDao.Properties.Index.eq(index))
                .unique();
    }

    public IrDataInfo queryIr(Context context, String irId, String modelId, String keyName) {
        return getSession(context).getIrDataInfoDao().queryBuilder()
                .where(IrDataInfoDao.Properties.Iid.eq(irId), IrDataInfoDao.Properties.Modeid.eq(nonNull(modelId)),
                        IrDataInfoDao.Properties.Key.eq(keyName))
                .unique();
    }

    /**
     * 替换一个家庭缓存的红外遥控及其红外设备, and notes the family's remote version the cache holds
     */
    public void insertIrRemoteData(final Context context, final List<IrRemote> irRemotes, final String familyId) {
        final DaoSession session = getSession(context);
        session.runInTx(new Runnable() {
            @Override
            public void run() {
                // Every remote and IR device of the family is deleted first, so remotes or devices
                // no longer in the list disappear from the cache.
                session.getIrRemoteInfoDao().queryBuilder().where(IrRemoteInfoDao.Properties.FamilyId.eq(familyId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                session.getIrDeviceInfoDao().queryBuilder().where(IrDeviceInfoDao.Properties.FamilyId.eq(familyId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                for (IrRemote r : irRemotes) {
                    session.getIrRemoteInfoDao().insertOrReplace(new IrRemoteInfo(null, familyId, r.getId(), r.getUuid(),
                            r.getMac(), r.getName(), r.getOnline(), r.getFwVer()));
                    for (IrDevice d : r.getIrDevices()) {
                        // The uuid is stored through nonNull, so queryRemoteData's lookup, which
                        // applies the same nonNull, matches it. Because of the unique (FAMILY_ID,
                        // IR_ID) index, two devices with the same id in one family leave only the
                        // later one.
                        session.getIrDeviceInfoDao().insertOrReplace(new IrDeviceInfo(null, familyId, nonNull(r.getUuid()), d.getId(),
                                d.getName(), d.getType(), d.getModelId(), d.getKeySquency()));
                    }
                }
            }
        });
        // The bulk deletes bypass the session cache; clearing it stops later queries from
        // returning stale cached entities.
        session.clear();
        Family family = FamilyManager.getCurrentFamily();
        // The version is recorded only when familyId matches the current family's id as text;
        // otherwise the cache is filled but no version is noted.
        if (family != null && familyId.equals(family.getId() + "")) {
            SPManager.setRemoteVer(family.getId(), family.getIrVer());
        }
    }

    /**
     * 读取一个家庭缓存的红外遥控 (含红外设备); 无缓存时返回空列表
     */
    public List<IrRemote> queryRemoteData(Context context, String familyId) {
        DaoSession session = getSession(context);
        List<IrRemote> irRemotes = new ArrayList<>();
        List<IrRemoteInfo> remoteInfos = session.getIrRemoteInfoDao().queryBuilder()
                .where(IrRemoteInfoDao.Properties.FamilyId.eq(familyId)).orderAsc(IrRemoteInfoDao.Properties.Id).list();
        for (IrRemoteInfo info : remoteInfos) {
            IrRemote r = new IrRemote();
            r.setId(info.getRemoteId());
            r.setUuid(info.getUuid());
            r.setMac(info.getMac());
            r.setName(info.getName());
            r.setOnline(info.getOnline());
            r.setFwVer(info.getFwVer());
            List<IrDeviceInfo> deviceInfos = session.getIrDeviceInfoDao().queryBuilder()
                    .where(IrDeviceInfoDao.Properties.FamilyId.eq(familyId), IrDeviceInfoDao.Properties.RemoteUuid.eq(nonNull(info.getUuid())))
                    .orderAsc(IrDeviceInfoDao.Properties.Id).list();
            for (IrDeviceInfo di : deviceInfos) {
                IrDevice d = new IrDevice();
                d.setId(di.getIrId());
                d.setName(di.getName());
                d.setType(di.getType());
                d.setModelId(di.getModelId());
                d.setKeySquency(di.getKeySquency());
                // Each device keeps a back-reference to the remote it is listed under.
                d.setIrRemote(r);
                r.getIrDevices().add(d);
            }
            irRemotes.add(r);
        }
        return irRemotes;
    }

    /**
     * SQL "= NULL" matches nothing, so a missing model id is stored and looked up as ""
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
