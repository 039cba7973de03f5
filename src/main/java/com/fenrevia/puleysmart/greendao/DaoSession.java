/*
 * Holds one DAO per entity table and builds each from the master's per-DAO configurations. The
 * constructor clones each configuration from the shared map and gives the clone its own identity
 * scope of the requested type. It then builds the DAO over that clone and this session, and
 * registers the DAO under its entity class so the base session's class-keyed operations can find
 * it. Callers take DAOs through the getters, and clear() empties all nine identity scopes at once.
 */
package com.fenrevia.puleysmart.greendao;

import com.fenrevia.puleysmart.greendao.mode.AirDataInfo;
import com.fenrevia.puleysmart.greendao.mode.AirOperateInfo;
import com.fenrevia.puleysmart.greendao.mode.FormatsInfo;
import com.fenrevia.puleysmart.greendao.mode.IrDataInfo;
import com.fenrevia.puleysmart.greendao.mode.IrDeviceInfo;
import com.fenrevia.puleysmart.greendao.mode.IrDeviceLearnInfo;
import com.fenrevia.puleysmart.greendao.mode.IrRemoteInfo;
import com.fenrevia.puleysmart.greendao.mode.ModelInfo;
import com.fenrevia.puleysmart.greendao.mode.UserInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 *  greenDAO 数据对象转换管理类，所有数据对象需要在此增添引用
 * 
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Clones of the master's configurations, one per DAO; each identity scope is created on the
     * clone, so cached entities belong to this session alone.
     */
    private final DaoConfig airDataInfoDaoConfig;
    private final DaoConfig airOperateInfoDaoConfig;
    private final DaoConfig formatsInfoDaoConfig;
    private final DaoConfig irDataInfoDaoConfig;
    private final DaoConfig irDeviceInfoDaoConfig;
    private final DaoConfig irDeviceLearnInfoDaoConfig;
    private final DaoConfig irRemoteInfoDaoConfig;
    private final DaoConfig modelInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    /**
     * Created once in the constructor and returned unchanged by the getters; each is bound to its
     * matching config above and to this session.
     */
    private final AirDataInfoDao airDataInfoDao;
    private final AirOperateInfoDao airOperateInfoDao;
    private final FormatsInfoDao formatsInfoDao;
    private final IrDataInfoDao irDataInfoDao;
    private final IrDeviceInfoDao irDeviceInfoDao;
    private final IrDeviceLearnInfoDao irDeviceLearnInfoDao;
    private final IrRemoteInfoDao irRemoteInfoDao;
    private final ModelInfoDao modelInfoDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database database, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The map must hold an entry for each of the nine DAO classes read below; a missing one
        // makes get return null, so the clone call throws NullPointerException and the session is
        // never built.
        super(database);

        // 此处进行table -> config 关联
        airDataInfoDaoConfig = daoConfigMap.get(AirDataInfoDao.class).clone();
        // The scope is initialised on the clone rather than on the map's shared entry, so later
        // sessions made from the same map start with empty caches.
        airDataInfoDaoConfig.initIdentityScope(type);

        airOperateInfoDaoConfig = daoConfigMap.get(AirOperateInfoDao.class).clone();
        airOperateInfoDaoConfig.initIdentityScope(type);

        formatsInfoDaoConfig = daoConfigMap.get(FormatsInfoDao.class).clone();
        formatsInfoDaoConfig.initIdentityScope(type);

        irDataInfoDaoConfig = daoConfigMap.get(IrDataInfoDao.class).clone();
        irDataInfoDaoConfig.initIdentityScope(type);

        irDeviceInfoDaoConfig = daoConfigMap.get(IrDeviceInfoDao.class).clone();
        irDeviceInfoDaoConfig.initIdentityScope(type);

        irDeviceLearnInfoDaoConfig = daoConfigMap.get(IrDeviceLearnInfoDao.class).clone();
        irDeviceLearnInfoDaoConfig.initIdentityScope(type);

        irRemoteInfoDaoConfig = daoConfigMap.get(IrRemoteInfoDao.class).clone();
        irRemoteInfoDaoConfig.initIdentityScope(type);

        modelInfoDaoConfig = daoConfigMap.get(ModelInfoDao.class).clone();
        modelInfoDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        // 此处进行dao初始化
        airDataInfoDao = new AirDataInfoDao(airDataInfoDaoConfig, this);
        // DAOs are built only after every config exists, since each constructor takes its config;
        // passing this lets each DAO reach back to the session.
        airOperateInfoDao = new AirOperateInfoDao(airOperateInfoDaoConfig, this);
        formatsInfoDao = new FormatsInfoDao(formatsInfoDaoConfig, this);
        irDataInfoDao = new IrDataInfoDao(irDataInfoDaoConfig, this);
        irDeviceInfoDao = new IrDeviceInfoDao(irDeviceInfoDaoConfig, this);
        irDeviceLearnInfoDao = new IrDeviceLearnInfoDao(irDeviceLearnInfoDaoConfig, this);
        irRemoteInfoDao = new IrRemoteInfoDao(irRemoteInfoDaoConfig, this);
        modelInfoDao = new ModelInfoDao(modelInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        // 此处进行table -> config 和 dao 关联
        registerDao(AirDataInfo.class, airDataInfoDao);
        // registerDao maps each entity class to its DAO, so a base-session call that names only
        // the entity class is routed here; it must follow DAO creation because it reads the fields
        // just assigned.
        registerDao(AirOperateInfo.class, airOperateInfoDao);
        registerDao(FormatsInfo.class, formatsInfoDao);
        registerDao(IrDataInfo.class, irDataInfoDao);
        registerDao(IrDeviceInfo.class, irDeviceInfoDao);
        registerDao(IrDeviceLearnInfo.class, irDeviceLearnInfoDao);
        registerDao(IrRemoteInfo.class, irRemoteInfoDao);
        registerDao(ModelInfo.class, modelInfoDao);
        registerDao(UserInfo.class, userInfoDao);
    }
    
    /**
     * Empties every DAO's identity scope, so later loads read rows from the database again instead
     * of returning cached objects; objects the caller already holds keep their state.
     */
    public void clear() {
        /**
         * 此处调用每个对象{dao}Config.clearIdentityScope()
         */
        airDataInfoDaoConfig.clearIdentityScope();
        airOperateInfoDaoConfig.clearIdentityScope();
        formatsInfoDaoConfig.clearIdentityScope();
        irDataInfoDaoConfig.clearIdentityScope();
        irDeviceInfoDaoConfig.clearIdentityScope();
        irDeviceLearnInfoDaoConfig.clearIdentityScope();
        irRemoteInfoDaoConfig.clearIdentityScope();
        modelInfoDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor, so repeated calls give the same
     * instance for the life of this session.
     */
    public AirDataInfoDao getAirDataInfoDao() {
        return airDataInfoDao;
    }

    public AirOperateInfoDao getAirOperateInfoDao() {
        return airOperateInfoDao;
    }

    public FormatsInfoDao getFormatsInfoDao() {
        return formatsInfoDao;
    }

    public IrDataInfoDao getIrDataInfoDao() {
        return irDataInfoDao;
    }

    public IrDeviceInfoDao getIrDeviceInfoDao() {
        return irDeviceInfoDao;
    }

    public IrDeviceLearnInfoDao getIrDeviceLearnInfoDao() {
        return irDeviceLearnInfoDao;
    }

    public IrRemoteInfoDao getIrRemoteInfoDao() {
        return irRemoteInfoDao;
    }

    public ModelInfoDao getModelInfoDao() {
        return modelInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
