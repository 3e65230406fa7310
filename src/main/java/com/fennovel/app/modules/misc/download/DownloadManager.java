/*
 * Keeps one list of download tasks backed by an xUtils table and runs them on a fixed pool of two
 * worker threads. addTask, play and pause change a task's state on the caller's side; start
 * instantiates the engine class recorded in the task and queues runTask, which drives the engine
 * while the engine calls back into the task's onStart and onProgress. Every state, progress,
 * finish and error event is posted to the main looper and delivered to the task's listeners there.
 * mRunning and mRestart let a task be started again while a cancelled run is still winding down;
 * the restart happens in the main-thread callback that ends the run.
 */
package com.fennovel.app.modules.misc.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理（单例）：任务存在 xUtils 数据库里，由 setDownloader 选定的引擎（HTTP 或 FTP）在后台线程下载，
 * 事件在主线程分发给任务的 mList。
 * 任务状态 mState：0 等待，1 连接中，2 下载中，3 暂停，4 失败，5 完成。
 */
public class DownloadManager {

    /**
     * The order of these values matters: restoreState treats everything below STATE_PAUSED as an
     * interrupted run.
     */
    public static final int STATE_WAITING = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_FINISHED = 5;

    /** 同时下载的任务数 */
    private static final int MAX_RUNNING = 2;
    /**
     * Minimum milliseconds between progress events for one task.
     */
    private static final long PROGRESS_INTERVAL = 300;

    /**
     * Static so that the static save() and other code reach the same database; created by the
     * constructor.
     */
    public static DbUtils db;
    private static DownloadManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks beyond MAX_RUNNING wait in the executor's queue while their state stays STATE_WAITING.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(MAX_RUNNING);
    /**
     * Tasks known to this process, matched by url; getDownloadData2 builds a second list that
     * reuses these instances.
     */
    private final List<DownloadListenerImpl> mDownloadInfoList = new ArrayList<>();
    private final List<DownloadListenerImpl> mDownloadInfoList2 = new ArrayList<>();
    /**
     * Engine for new tasks; each task keeps its own engine class name, so changing this does not
     * affect tasks already added.
     */
    private Class<?> mDownloader = DownLoadXUtilImpl.class;
    private String mSaveFolder;

    /** 下载引擎：阻塞地把 task.mUrl 下到 task.mFileSavePath（从已有长度续传），经 task.onStart/onProgress 报告 */
    public interface IDownloader {
        void download(DownloadListenerImpl task) throws Exception;

        /** 从别的线程中止正在进行的 download */
        void cancel();
    }

    /**
     * Runs once, from getIntance; sInstance is still null during this call, and no task is started
     * here, so nothing needs to notify yet.
     */
    private DownloadManager() {
        db = DbUtils.create(MainApplication.context, "download.db");
        setSaveFolder(FileUtil.getExternalAppFilesPath() + C.VIDEO_DIR_PATH);
        getDownloadData();
    }

    public static synchronized DownloadManager getIntance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /** 之后新加任务所用的引擎类（DownLoadXUtilImpl / DownLoadFTPImpl） */
    public void setDownloader(Class<?> impl) {
        // A null class, or one that does not implement IDownloader, is ignored and the previous
        // engine stays.
        if (impl != null && IDownloader.class.isAssignableFrom(impl)) {
            mDownloader = impl;
        }
    }

    /** 之后新加任务的保存目录 */
    public void setSaveFolder(String dir) {
        if (dir == null || dir.length() == 0) {
            return;
        }
        // Stored with a trailing separator because addTask appends the file name directly.
        mSaveFolder = dir.endsWith(File.separator) ? dir : dir + File.separator;
        FileUtil.initDir(mSaveFolder);
    }

    /** 以 "/" 结尾 */
    public String getSaveFolder() {
        return mSaveFolder;
    }

    /** 把数据库里还不在内存中的任务读入 getDownloadInfoList() */
    public void getDownloadData() {
        // Rows whose url is already in memory are skipped, so calling this again keeps live tasks
        // and their listeners.
        for (DownloadListenerImpl row : loadAll()) {
            if (find(mDownloadInfoList, row.mUrl) == null) {
                restoreState(row);
                mDownloadInfoList.add(row);
            }
        }
    }

    public List<DownloadListenerImpl> getDownloadInfoList() {
        return mDownloadInfoList;
    }

    /** 重新读出数据库里的全部任务到 getDownloadInfoList2()（正在内存中的任务用内存里那份） */
    public void getDownloadData2() {
        mDownloadInfoList2.clear();
        for (DownloadListenerImpl row : loadAll()) {
            DownloadListenerImpl live = find(mDownloadInfoList, row.mUrl);
            if (live == null) {
                restoreState(row);
            }
            // Using the in-memory instance keeps state and listeners shared between both lists.
            mDownloadInfoList2.add(live != null ? live : row);
        }
    }

    public List<DownloadListenerImpl> getDownloadInfoList2() {
        return mDownloadInfoList2;
    }

    /** url 对应的任务，没有时为 null */
    public DownloadListenerImpl getDownloadInfo(String url) {
        return find(mDownloadInfoList, url);
    }

    /**
     * 新建并开始一个任务，保存为 getSaveFolder() + fileName。同一 url 已有任务时：暂停/失败的继续下，
     * 其余不变。fileLength 为已知长度（0 = 未知），downloadType 1 为记录仪同步的文件。
     * 返回 false 表示没有加入（参数为空或数据库出错）。
     */
    public boolean addTask(String fileName, String url, long fileLength, int downloadType) {
        if (fileName == null || fileName.length() == 0 || url == null || url.length() == 0) {
            return false;
        }
        // Example: a paused task for the same url resumes from its saved bytes, a finished one
        // whose file was deleted downloads again from zero, and a running or completed one is left
        // alone; all of these return true.
        DownloadListenerImpl task = getDownloadInfo(url);
        if (task != null) {
            if (task.mState == STATE_PAUSED || task.mState == STATE_FAILED
                    || (task.mState == STATE_FINISHED && !new File(task.mFileSavePath).exists())) {
                start(task);
            }
            return true;
        }
        task = new DownloadListenerImpl();
        // An unknown user is stored as an empty string.
        task.mUserId = GlobalData.getUser() != null && GlobalData.getUser().id != null ? GlobalData.getUser().id : "";
        task.mDownloadType = downloadType;
        task.mUrl = url;
        task.mFileName = fileName;
        task.mFileSavePath = mSaveFolder + fileName;
        task.mFileLength = fileLength;
        // Recorded by name so that later starts, including after the process restarts, use the
        // same engine through Class.forName.
        task.mDownloader = mDownloader.getName();
        task.mState = STATE_WAITING;
        try {
            // Saved before it is listed or started; if saving fails, nothing is added.
            db.saveOrUpdate(task);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        mDownloadInfoList.add(task);
        start(task);
        return true;
    }

    /**
     * 停止并删除任务记录和它已下载的文件。task 为 null 或不认识时返回 false。
     */
    public boolean delTask(DownloadListenerImpl task) throws DbException {
        if (task == null) {
            return false;
        }
        // The record is removed first; the file is then deleted whether or not the task was known.
        boolean known = removeRecord(task);
        File file = task.mFileSavePath == null ? null : new File(task.mFileSavePath);
        if (file != null && file.exists()) {
            FileUtil.deleteFile(file);
        }
        return known;
    }

    /**
     * 停止并只删除任务记录（文件留给调用方处理）。task 为 null 或不认识时返回 false。
     */
    public boolean delTask2(DownloadListenerImpl task) throws DbException {
        if (task == null) {
            return false;
        }
        return removeRecord(task);
    }

    /** 暂停（状态 3），已下载部分保留，play 时续传 */
    public void pause(DownloadListenerImpl task) throws DbException {
        if (task == null || task.mState == STATE_FINISHED) {
            return;
        }
        // stop marks the run cancelled before the state changes, so runTask treats the ending run
        // as cancelled rather than failed or finished.
        task.stop();
        task.mState = STATE_PAUSED;
        db.saveOrUpdate(task);
        notifyState(task);
    }

    /** 继续一个暂停或失败的任务 */
    public void play(DownloadListenerImpl task) throws DbException {
        if (task == null || task.mState == STATE_FINISHED) {
            return;
        }
        // A task that is not in the main list is added back before starting.
        if (getDownloadInfo(task.mUrl) == null) {
            mDownloadInfoList.add(task);
        }
        task.mState = STATE_WAITING;
        db.saveOrUpdate(task);
        start(task);
    }

    public void registerNotify(DownloadListenerImpl task, IDownloadListener listener) {
        // Listeners are kept without duplicates; events reach them on the main thread.
        if (task != null && listener != null && !task.mList.contains(listener)) {
            task.mList.add(listener);
        }
    }

    public void unRegisterNotify(DownloadListenerImpl task, IDownloadListener listener) {
        if (task != null) {
            task.mList.remove(listener);
        }
    }

    // ---------------------------------------------------------------------------------------

    private boolean removeRecord(DownloadListenerImpl task) throws DbException {
        // The passed task may be a different instance with the same url, so both it and the
        // in-memory one are stopped and removed.
        task.stop();
        DownloadListenerImpl live = getDownloadInfo(task.mUrl);
        // An id above 0 is taken to mean the task has a stored row.
        boolean known = live != null || task.id > 0;
        if (live != null) {
            live.stop();
            mDownloadInfoList.remove(live);
            mDownloadInfoList2.remove(live);
            if (live.id > 0) {
                db.delete(live);
            }
        }
        mDownloadInfoList2.remove(task);
        // Skips a second delete when both instances refer to the same row.
        if (task.id > 0 && (live == null || live.id != task.id)) {
            db.delete(task);
        }
        return known;
    }

    private List<DownloadListenerImpl> loadAll() {
        try {
            List<DownloadListenerImpl> rows = db.findAll(Selector.from(DownloadListenerImpl.class));
            if (rows != null) {
                return rows;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A read error or no rows gives an empty list, never null.
        return new ArrayList<>();
    }

    /** 读自数据库的任务没有在跑：等待/进行中的算暂停 */
    private static void restoreState(DownloadListenerImpl row) {
        // Nothing runs stored tasks after a reload, so waiting, connecting and downloading ones
        // (or a null state) become paused; failed and finished ones keep their state.
        if (row.mState == null || row.mState < STATE_PAUSED) {
            row.mState = STATE_PAUSED;
        }
    }

    private static DownloadListenerImpl find(List<DownloadListenerImpl> list, String url) {
        if (url == null) {
            return null;
        }
        for (DownloadListenerImpl item : list) {
            if (url.equals(item.mUrl)) {
                return item;
            }
        }
        return null;
    }

    private void start(final DownloadListenerImpl task) {
        // mRunning stays true until runTask's main-thread callback, which calls start again
        // because mRestart is set.
        if (task.mRunning) {
            // 上一次运行还在收尾（刚被暂停）：它结束后再开始
            task.mRestart = true;
            task.mState = STATE_WAITING;
            notifyState(task);
            return;
        }
        final IDownloader engine;
        try {
            // A task without a recorded engine falls back to the current default; the class needs
            // a public no-argument constructor.
            Class<?> cls = task.mDownloader != null ? Class.forName(task.mDownloader) : mDownloader;
            engine = (IDownloader) cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // A class that cannot be loaded or created fails the task with error code -1 before it
            // reaches the executor.
            task.mState = STATE_FAILED;
            notifyError(task, -1);
            return;
        }
        task.mRunning = true;
        // Clears a cancel left over from an earlier pause so the new run goes ahead.
        task.mCancelled = false;
        task.mEngine = engine;
        task.mState = STATE_WAITING;
        notifyState(task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task, engine);
            }
        });
    }

    private void runTask(final DownloadListenerImpl task, IDownloader engine) {
        try {
            // A task paused while it was queued in the executor is dropped before touching the
            // network.
            if (task.mCancelled) {
                return;
            }
            task.mState = STATE_STARTED;
            notifyState(task);
            File file = new File(task.mFileSavePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // The engines write to the file directly and expect its folder to exist.
                dir.mkdirs();
            }
            engine.download(task);
            if (task.mCancelled) {
                return;
            }
            // 下完了：长度以文件为准
            task.mProgress = file.length();
            task.mFileLength = task.mProgress;
            task.mState = STATE_FINISHED;
            save(task);
            notifyFinish(task);
        } catch (Throwable e) {
            if (task.mCancelled) {
                return;    // pause/delTask 中止的，不算失败
            }
            e.printStackTrace();
            task.mState = STATE_FAILED;
            save(task);
            // Listeners receive STATE_FAILED (4) as the error code here, compared with -1 when the
            // engine could not be created.
            notifyError(task, STATE_FAILED);
        } finally {
            // Cleared on the worker so that stop no longer reaches a finished engine; mRunning is
            // cleared later, on the main thread, after the events this run already posted.
            task.mEngine = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    task.mRunning = false;
                    if (task.mRestart) {
                        task.mRestart = false;
                        start(task);
                    }
                }
            });
        }
    }

    private static void save(DownloadListenerImpl task) {
        try {
            if (db != null) {
                db.saveOrUpdate(task);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void notifyState(final DownloadListenerImpl task) {
        // The state is read now, so a listener sees the state as of this call even if it changes
        // before delivery.
        final int state = task.mState;
        post(task, new Event() {
            @Override
            public void fire(IDownloadListener l) {
                l.onStateChange(state);
            }
        });
    }

    private void notifyProgress(final DownloadListenerImpl task) {
        final long progress = task.mProgress;
        post(task, new Event() {
            @Override
            public void fire(IDownloadListener l) {
                l.onProgress(progress);
            }
        });
    }

    private void notifyFinish(DownloadListenerImpl task) {
        post(task, new Event() {
            @Override
            public void fire(IDownloadListener l) {
                l.onFinish();
            }
        });
    }

    private void notifyError(DownloadListenerImpl task, final int code) {
        post(task, new Event() {
            @Override
            public void fire(IDownloadListener l) {
                l.onError(code);
            }
        });
    }

    private interface Event {
        void fire(IDownloadListener l);
    }

    /** 在主线程把事件发给任务的每个未静默的监听 */
    private void post(final DownloadListenerImpl task, final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so a listener may unregister itself while being notified;
                // listeners whose getNotifyFlags() is 0 are skipped.
                for (IDownloadListener l : new ArrayList<>(task.mList)) {
                    if (l != null && l.getNotifyFlags() != 0) {
                        event.fire(l);
                    }
                }
            }
        });
    }

    /**
     * 一个下载任务（数据库实体，id 为主键）。mList 和运行时字段不入库、不序列化。
     */
    public static class DownloadListenerImpl implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Treated as having a stored row when above 0.
         */
        public int id;
        public String mUserId;
        /** 1 = 记录仪同步（FTP）的文件 */
        public int mDownloadType;
        public String mUrl;
        public String mFileName;
        public String mFileSavePath;
        /**
         * Boxed because a stored row may hold no state; restoreState turns null into STATE_PAUSED.
         */
        public Integer mState = STATE_WAITING;
        public long mProgress;
        public long mFileLength;
        /** 引擎类名 */
        public String mDownloader;
        /**
         * Transient, so it comes back null after deserialization; readResolve recreates it.
         */
        public transient List<IDownloadListener> mList = new ArrayList<>();

        /**
         * True from start until the main-thread callback after runTask; it blocks a second
         * concurrent run of the same task.
         */
        transient volatile boolean mRunning;
        transient volatile boolean mCancelled;
        /**
         * Set only while a cancelled run is still winding down; stop clears it, so a pause or
         * delete also drops a pending restart.
         */
        transient boolean mRestart;
        transient volatile IDownloader mEngine;
        private transient long mLastNotify;

        public DownloadListenerImpl() {
        }

        /** 引擎报告总长度（0 = 未知） */
        public void onStart(long total) {
            // A total of 0 keeps any length known beforehand, such as the one passed to addTask.
            if (total > 0) {
                mFileLength = total;
            }
            mState = STATE_LOADING;
            // Tasks reach the manager through sInstance because this nested class is static.
            DownloadManager manager = sInstance;
            if (manager != null) {
                manager.notifyState(this);
            }
        }

        /** 引擎报告已下载字节数；事件按间隔节流 */
        public void onProgress(long done) {
            mProgress = done;
            long now = SystemClock.uptimeMillis();
            DownloadManager manager = sInstance;
            // mLastNotify starts at 0, so the first report is sent; later ones within 300 ms only
            // update mProgress.
            if (manager != null && now - mLastNotify >= PROGRESS_INTERVAL) {
                mLastNotify = now;
                manager.notifyProgress(this);
            }
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        void stop() {
            mCancelled = true;
            mRestart = false;
            // Read once into a local because runTask may clear mEngine at the same time.
            IDownloader engine = mEngine;
            if (engine != null) {
                engine.cancel();
            }
        }

        /** 反序列化后补上监听列表；内存中有同一任务时用那一份 */
        private Object readResolve() throws ObjectStreamException {
            DownloadManager manager = sInstance;
            if (manager != null && mUrl != null) {
                // A deserialized copy is replaced by the in-memory task with the same url, so
                // state and listeners stay shared.
                DownloadListenerImpl live = manager.getDownloadInfo(mUrl);
                if (live != null) {
                    return live;
                }
            }
            if (mList == null) {
                mList = new ArrayList<>();
            }
            return this;
        }
    }
}
