/*
 * Gives each session its own copies of the DAO configurations, so each session keeps a separate
 * identity scope of the chosen type, and builds the three DAOs on them. registerDao maps each
 * entity class to its DAO, so the base session can route entity-level calls such as insert or
 * delete to the right table.
 */
package cn.zalnoza.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.zalnoza.entity.DownExam;
import cn.zalnoza.entity.OutLineNote;
import cn.zalnoza.entity.VedioDown;

/** Holds the DAOs of one session, in the shape greenDAO's generator writes. */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig downExamDaoConfig;
    private final DaoConfig outLineNoteDaoConfig;
    private final DaoConfig vedioDownDaoConfig;

    private final DownExamDao downExamDao;
    private final OutLineNoteDao outLineNoteDao;
    private final VedioDownDao vedioDownDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() keeps initIdentityScope off the shared config held by DaoMaster, so sessions do
        // not share cached entities; a class missing from the map makes get return null and this
        // line throw.
        downExamDaoConfig = daoConfigMap.get(DownExamDao.class).clone();
        downExamDaoConfig.initIdentityScope(type);
        outLineNoteDaoConfig = daoConfigMap.get(OutLineNoteDao.class).clone();
        outLineNoteDaoConfig.initIdentityScope(type);
        vedioDownDaoConfig = daoConfigMap.get(VedioDownDao.class).clone();
        vedioDownDaoConfig.initIdentityScope(type);

        downExamDao = new DownExamDao(downExamDaoConfig, this);
        outLineNoteDao = new OutLineNoteDao(outLineNoteDaoConfig, this);
        vedioDownDao = new VedioDownDao(vedioDownDaoConfig, this);

        registerDao(DownExam.class, downExamDao);
        registerDao(OutLineNote.class, outLineNoteDao);
        registerDao(VedioDown.class, vedioDownDao);
    }

    /**
     * Empties the identity scopes only; rows in the database are untouched, and later loads build
     * fresh objects from the cursor.
     */
    public void clear() {
        downExamDaoConfig.clearIdentityScope();
        outLineNoteDaoConfig.clearIdentityScope();
        vedioDownDaoConfig.clearIdentityScope();
    }

    public DownExamDao getDownExamDao() { return downExamDao; }

    public OutLineNoteDao getOutLineNoteDao() { return outLineNoteDao; }

    public VedioDownDao getVedioDownDao() { return vedioDownDao; }
}
