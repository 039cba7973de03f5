/*
 * Plays back local recordings, or converts them to MP4, by driving native readers through three
 * worker threads. A start call chooses the reader from the last four characters of the path
 * (".avi", ".mp4", otherwise a raw H.264/H.265 stream). It opens the reader, records size,
 * duration and codec in shared fields and creates a video and an audio FrameQueue. The reader
 * thread fills the queues, slowing down when either is full. The video thread decodes to YUV for
 * the HiGLMonitor, or in conversion mode writes frames to EncMp4; the audio thread plays or
 * re-encodes audio. Shared flags carry pause, seek, speed, end and stop between the public calls
 * and the threads, and every state change reaches the listener as a numeric code.
 */
package com.velrevia.sdk;

import android.os.Build;

import com.velrevia.base.HiLog;
import com.velrevia.base.HiThread;
import com.velrevia.callback.PlayLocalFileCallback;
import com.velrevia.coder.EncMp4;
import com.velrevia.coder.H264Decoder;
import com.velrevia.content.VelreViaDefines;
import com.velrevia.control.HiGLMonitor;
import com.velrevia.data.FrameData;
import com.velrevia.data.FrameQueue;
import com.velrevia.data.HiAudioPlay;
import com.velrevia.tools.Packet;

import java.util.Calendar;

/** PlayLocal
 *
 * <pre>
 * ------类功能说明:处理本地回放的逻辑------
 * </pre>
 */

public class PlayLocal {

    /**
     * Receives every state report as callbackplaylocal(width, height, duration, position, audio
     * type, code); each call site checks for null, so reports are simply dropped while no listener
     * is set.
     */
    private PlayLocalFileCallback mPlayLocalFileCallback = null;

    /**
     * Each worker reference is set by startThread only when it is null and set back to null by
     * stopThread, so every new session after a stop gets fresh threads.
     */
    private ThreadPlayLocal threadPlayLocal = null;
    private ThreadDecodeVideo threadDecodeVideo = null;
    private ThreadDecodeAudio threadDecodeAudio = null;
    // 视频帧队列
    private FrameQueue mVideoFrameQueue = null;
    // 音频帧队列
    private FrameQueue mAudioFrameQueue = null;

    // 视频播放控件
    private HiGLMonitor mMonitor = null;

    /**
     * Duration from the reader's FileInfo[2]: taken as is for AVI and raw streams, divided by 1000
     * for MP4. It is passed in every report and also as the position in the final end report.
     */
    int filetime;
    /**
     * Filled from FileInfo[0] and FileInfo[1]; they size the decoder's YUV buffer and the MP4
     * encoder, and the decode thread refuses to run if either is below 0 or above 5000.
     */
    int videowidth, videoheight;

    // 音频格式
    int audiotype = -1;
    // 视频格式 5为h265,4为h264
    int videotype = -1;
    // 文件视频类型，0为mp4，1为avi，2为h264
    int video_type = -1;

    private String filepath;
    // 当前播放的速度参数，用于计算速度
    int savespeed = 0;
    // 播放间隔，默认50
    int saveInterval = 50;
    // 防止关闭，正在打开
    private boolean isOpenFile = false; // 是否正在打开文件
    /**
     * Polled by all three loops; while false they sleep 200 ms (reader) or 20 ms (decoders)
     * without taking anything from the queues.
     */
    private boolean isPlaying = true; // 是否正在播放文件，false暂停，true播放
    /**
     * Set by the reader loop when the file ends or a read fails; the video thread then exits once
     * its queue is empty, and the audio thread exits on its next pass.
     */
    private boolean isPlayEnd = false; // 码流读取完成 true结束，false未结束
    private int saveflag = 0;
    // 跳转与变速标志
    private boolean isSeek = false, isSeekend = false, isSpeed = false;
    // 同步时间参数
    private int msPerFrame = 0;
    // 是否有待执行的跳转
    private boolean SaveisSeek = false;
    // 跳转的目标位置
    private int SaveSeekTime = 0;
    // 标识视频文件类型
    private int VIDEO_TYPE_MP4 = 0;
    private int VIDEO_TYPE_AVI = 1;
    private int VIDEO_TYPE_H264 = 2;
    /**
     * Set by both stop methods before the threads are stopped, so the video thread's final report
     * can tell a manual stop (4, or 14 when converting) from a failure (-1, or -11).
     */
    private boolean isPlayStop = false;// 是否手动停止

    /**
     * Conversion mode: the video thread writes compressed frames to EncMp4 instead of decoding
     * them, the reader's queue limit rises from 8 to 50, and the open report carries code 10
     * instead of 0.
     */
    private boolean is2Mp4 = false; // 是否保存成mp4文件
    /**
     * One-element out-parameter that HIEncMp4init fills; element 0 is the encoder handle used by
     * the threads' writes and by HIEncMp4deinit.
     */
    int mp4_handle[] = new int[1];

    /**
     * 注册 设置回调函数
     *
     * @param callback
     */
    public void registerPlayLocalStateListener(PlayLocalFileCallback callback) {
        // Only one listener is held; a later registration replaces the earlier one.
        this.mPlayLocalFileCallback = callback;
    }

    public void unregisterPlayLocalStateListener(PlayLocalFileCallback callback) {
        // Clears the listener whatever callback is passed in.
        this.mPlayLocalFileCallback = null;
    }

    /**
     * 设置显示窗口
     *
     * @param monitor
     */
    public void setLiveShowMonitor(HiGLMonitor monitor) {
        // A null monitor leaves the current one in place; both stop methods clear mMonitor, so a
        // monitor has to be set again for each playback session.
        if (monitor == null) {
            return;
        }
        this.mMonitor = monitor;
    }

    /**
     * 把文件保存为mp4
     *
     * @param recordpath 本地回放文件路径,
     * @param filepath   保存文件路径(包括文件名)
     * @return <0:打开文件失败（错误码不同），0:成功
     */
    public int Start2Mp4(String recordpath, String filepath) {
        // isOpenFile stays true after a successful start until Stop2Mp4 or StopPlayLocal, so a
        // second start or GetFileTime during a session returns -1.
        if (isOpenFile)
            return -1;
        isOpenFile = true;
        // Resets every session flag so that the speed, pause, seek and end state of a previous
        // session do not carry over into this one.
        savespeed = 0;
        saveInterval = 50;
        isPlaying = true;
        saveflag = 0;
        isSeek = false;
        isSpeed = false;
        isPlayEnd = false;
        SaveisSeek = false;
        SaveSeekTime = 0;
        is2Mp4 = true;
        isSeekend = false;
        isPlayStop = false;
        int nRet;
        // Takes the last four characters as the extension; a path shorter than four characters
        // throws StringIndexOutOfBoundsException, and the comparison is case-sensitive, so ".AVI"
        // goes to the raw-stream branch.
        String filetype = recordpath.substring(recordpath.length() - 4,
                recordpath.length());
        if (filetype.equals(".avi")) {
            video_type = VIDEO_TYPE_AVI;
            nRet = Playlocal_OpenAVI(recordpath);
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        } else if (filetype.equals(".mp4")) {
            // MP4 sources are refused for conversion: the guard is cleared and -1 returned without
            // opening anything.
            video_type = VIDEO_TYPE_MP4;
            isOpenFile = false;
            return -1;
        } else {
            video_type = VIDEO_TYPE_H264;
            nRet = Playlocal_OpenH264(recordpath);
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        }
        // Uses the width and height that the open call just stored; on failure the listener gets
        // -11 and Stop2Mp4 closes the reader before the encoder's error code is returned.
        int bSuc = EncMp4.HIEncMp4init(mp4_handle, videowidth, videoheight,
                filepath, 0);
        if (bSuc != 0) {
            if (mPlayLocalFileCallback != null) {
                mPlayLocalFileCallback.callbackplaylocal(videowidth, videoheight, filetime, 0, 0,
                        -11);
            }
            // No threads exist yet, so stopThread only clears and drops the queues made by the
            // open call before the reader is closed.
            Stop2Mp4();
            return bSuc;
        }
        HiLog.e("");
        startThread();
        return bSuc;

    }

    /**
     * 停止保存为Mp4
     */
    public int Stop2Mp4() {
        // isPlayStop is set before the threads are stopped, so the video thread's end report reads
        // 14 (or 4) rather than -11 (or -1) unless the file had already ended.
        isOpenFile = false;
        isPlayStop = true;
        stopThread();
        HiLog.e("");
        mMonitor = null;
        if (video_type == VIDEO_TYPE_AVI) {
            Playlocal_CloseAVI();
        } else if (video_type == VIDEO_TYPE_H264) {
            HiLog.e("");
            Playlocal_CloseH264();
            HiLog.e("");
        } else if (video_type == VIDEO_TYPE_MP4) {
            Playlocal_CloseMp4();
        }
        // Resetting video_type to -1 makes a repeated stop skip every close branch, so the reader
        // is not closed twice.
        video_type = -1;
        return 0;
    }

    /**
     * 获取本地文件时间
     *
     * @param recordpath 文件路径
     * @return <0:打开文件失败（错误码不同），其它:文件时间长度
     */
    public int GetFileTime(String recordpath) {
        // Opens a reader only to read its header, destroys it again and returns the duration; for
        // MP4 this is FileInfo[2] / 1000. It also overwrites videowidth, videoheight, audiotype
        // and msPerFrame, which is harmless only because the guard keeps it from running during a
        // session.
        if (isOpenFile)
            return -1;
        isOpenFile = true;
        int nRet;
        HiLog.e(recordpath + "");

        int FileInfo[] = new int[6];
        // Pre-set to -1 so the reported audio type stays -1 if the reader does not write that
        // slot.
        FileInfo[4] = -1;

        String filetype = recordpath.substring(recordpath.length() - 4,
                recordpath.length());

        if (filetype.equals(".avi")) {
            video_type = VIDEO_TYPE_AVI;
            nRet = AVICreateReader(recordpath);
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
            nRet = AVIGetInfo(recordpath, FileInfo);
            // The reader is destroyed before nRet is checked, so it is released even when reading
            // the info fails.
            AVIDestroyReader();
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        } else if (filetype.equals(".mp4")) {
            video_type = VIDEO_TYPE_MP4;
            nRet = EncMp4.HIEncMp4CreateReader2(recordpath, FileInfo);
            EncMp4.HIEncMp4DestroyReader2();
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        } else {
            video_type = VIDEO_TYPE_H264;
            nRet = H264CreateReader(recordpath);
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
            nRet = H264GetInfo(recordpath, FileInfo);
            H264DestroyReader();
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        }

        videowidth = FileInfo[0];
        videoheight = FileInfo[1];
        if (filetype.equals(".mp4")) {
            // MP4 duration arrives in milliseconds: 125400 becomes 125.
            filetime = FileInfo[2] / 1000;
        } else {
            filetime = FileInfo[2];
        }
        audiotype = FileInfo[4];
        if (FileInfo[3] != 0) {
            // Frame interval from the rate in FileInfo[3]: 25 gives 40 ms; a rate of 0 falls back
            // to 1000 to avoid dividing by zero.
            msPerFrame = 1000 / FileInfo[3];
        } else {
            msPerFrame = 1000;
        }

        HiLog.e(videowidth + ":::" + videoheight + ":::" + filetime + ":::"
                + FileInfo[3] + ":::" + audiotype + ":::" + FileInfo[5]);
        // Unlike the start methods, this call releases the guard on success because no reader
        // stays open.
        isOpenFile = false;
        return filetime;
    }

    /**
     * 播放本地文件
     *
     * @param videoPath 本地回放视频文件
     * @return <0:打开文件失败（错误码不同），0:成功
     */
    public int StartPlayLocal(String videoPath) {
        // Same guard as Start2Mp4; after success it stays set until StopPlayLocal.
        if (isOpenFile)
            return -1;
        isOpenFile = true;
        savespeed = 0;
        saveInterval = 50;
        isPlaying = true;
        saveflag = 0;
        isSeek = false;
        isSpeed = false;
        isPlayEnd = false;
        SaveisSeek = false;
        SaveSeekTime = 0;
        is2Mp4 = false;
        isSeekend = false;
        isPlayStop = false;
        int nRet;
        HiLog.e(videoPath + "");
        String filetype = videoPath.substring(videoPath.length() - 4,
                videoPath.length());

        if (filetype.equals(".avi")) {
            video_type = VIDEO_TYPE_AVI;
            nRet = Playlocal_OpenAVI(videoPath);
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        } else if (filetype.equals(".mp4")) {
            video_type = VIDEO_TYPE_MP4;
            nRet = Playlocal_OpenMp4(videoPath);
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        } else {
            video_type = VIDEO_TYPE_H264;
            nRet = Playlocal_OpenH264(videoPath);
            if (nRet != 0) {
                isOpenFile = false;
                return nRet;
            }
        }
        HiLog.e("");
        startThread();
        // Always 0 here, since every failing open has already returned.
        return nRet;
    }

    /**
     * 停止播放本地文件
     */
    public int StopPlayLocal() {
        // Same order as Stop2Mp4, but it returns the MP4 reader's close result; AVI and raw-stream
        // closes always return 0.
        isOpenFile = false;
        isPlayStop = true;
        stopThread();
        HiLog.e("");
        mMonitor = null;
        int nRet = 0;

        if (video_type == VIDEO_TYPE_AVI) {
            Playlocal_CloseAVI();
        } else if (video_type == VIDEO_TYPE_H264) {
            HiLog.e("");
            Playlocal_CloseH264();
            HiLog.e("");
        } else if (video_type == VIDEO_TYPE_MP4) {
            nRet = Playlocal_CloseMp4();
        }
        HiLog.e(nRet + "");
        video_type = -1;

        return nRet;
    }

    /**
     * Starts the reader first, then the video and audio threads; each one is created only if none
     * is running, so a repeated call does not start duplicates.
     */
    private void startThread() {
        if (threadPlayLocal == null) {
            threadPlayLocal = new ThreadPlayLocal();
            threadPlayLocal.startThread();
        }
        HiLog.e("");
        if (threadDecodeVideo == null) {
            threadDecodeVideo = new ThreadDecodeVideo();
            threadDecodeVideo.startThread();
        }
        HiLog.e("");
        if (threadDecodeAudio == null) {
            threadDecodeAudio = new ThreadDecodeAudio();
            threadDecodeAudio.startThread();
        }
    }

    /**
     * After the threads are told to stop, both queues are emptied and dropped; the loops check the
     * queues for null, and the next open call creates new ones.
     */
    private void stopThread() {
        if (threadPlayLocal != null) {
            threadPlayLocal.stopThread();
            threadPlayLocal = null;
        }
        if (threadDecodeVideo != null) {
            threadDecodeVideo.stopThread();
            threadDecodeVideo = null;
        }
        if (threadDecodeAudio != null) {
            threadDecodeAudio.stopThread();
            threadDecodeAudio = null;
        }
        HiLog.e("");

        if (mVideoFrameQueue != null) {
            mVideoFrameQueue.removeAll();
            mVideoFrameQueue = null;
        }
        HiLog.e("");
        if (mAudioFrameQueue != null) {
            mAudioFrameQueue.removeAll();
            mAudioFrameQueue = null;
        }
        HiLog.e("");
    }

    /**
     * Opens the AVI reader, reads its info, reports it to the listener with position 0 (code 0 for
     * playback, 10 for conversion), then stores the fields and creates fresh queues.
     */
    private int Playlocal_OpenAVI(String filePath) {
        int nRet = -1;
        int FileInfo[] = new int[6];
        FileInfo[4] = -1;
        nRet = AVICreateReader(filePath);
        if (nRet != 0)
            return nRet;
        nRet = AVIGetInfo(filePath, FileInfo);
        if (nRet != 0)
            return nRet;
        HiLog.e(FileInfo[0] + ":::" + FileInfo[1] + ":::" + FileInfo[2]
                + ":::" + FileInfo[3] + ":::" + FileInfo[4] + ":::"
                + FileInfo[5]);
        if (mPlayLocalFileCallback != null) {
            if (!is2Mp4) {
                mPlayLocalFileCallback.callbackplaylocal(FileInfo[0],
                        FileInfo[1], FileInfo[2], 0, FileInfo[4],
                        0);
            } else {
                mPlayLocalFileCallback.callbackplaylocal(FileInfo[0],
                        FileInfo[1], FileInfo[2], 0, FileInfo[4],
                        10);
            }
        }

        // Slots 0 to 5 hold width, height, duration, rate, audio type and codec type; the decode
        // thread treats codec type 5 as H.265 and anything else as H.264.
        videowidth = FileInfo[0];
        videoheight = FileInfo[1];
        filetime = FileInfo[2];
        audiotype = FileInfo[4];
        videotype = FileInfo[5];
        mVideoFrameQueue = new FrameQueue();
        mAudioFrameQueue = new FrameQueue();
        // The AVI rate slot is offset by 3 before dividing: a value of 28 gives 1000 / 25 = 40 ms;
        // a value of exactly 3 would divide by zero, so 1000 is used.
        if (FileInfo[3] != 3) {
            msPerFrame = 1000 / (FileInfo[3] - 3);
        } else {
            msPerFrame = 1000;
        }
        return nRet;
    }

    private int Playlocal_CloseAVI() {
        return AVIDestroyReader();
    }

    /**
     * Same sequence as the AVI open, without the audio-type pre-set or the frame interval.
     */
    private int Playlocal_OpenH264(String filePath) {
        int nRet = -1;
        int FileInfo[] = new int[6];
        nRet = H264CreateReader(filePath);
        if (nRet != 0)
            return nRet;
        nRet = H264GetInfo(filePath, FileInfo);
        if (nRet != 0)
            return nRet;
        HiLog.e("sWidth:" + FileInfo[0] + "::sHeight:" + FileInfo[1]
                + "::sTime:" + FileInfo[2] + "::dwRate:" + FileInfo[3]
                + "::sAudioType:" + FileInfo[4] + "::sVideoType:"
                + FileInfo[5]);

        if (mPlayLocalFileCallback != null) {
            if (!is2Mp4) {
                mPlayLocalFileCallback.callbackplaylocal(FileInfo[0],
                        FileInfo[1], FileInfo[2], 0, FileInfo[4],
                        0);
            } else {
                mPlayLocalFileCallback.callbackplaylocal(FileInfo[0],
                        FileInfo[1], FileInfo[2], 0, FileInfo[4],
                        10);
            }
        }

        videowidth = FileInfo[0];
        videoheight = FileInfo[1];
        filetime = FileInfo[2];
        audiotype = FileInfo[4];
        videotype = FileInfo[5];
        mVideoFrameQueue = new FrameQueue();
        mAudioFrameQueue = new FrameQueue();
        return nRet;
    }

    private int Playlocal_CloseH264() {
        return H264DestroyReader();
    }

    /**
     * HIEncMp4CreateReader2 opens the file and fills FileInfo in one call; the listener's duration
     * is converted to seconds.
     */
    private int Playlocal_OpenMp4(String filePath) {
        int nRet = -1;

        int FileInfo[] = new int[6];
        nRet = EncMp4.HIEncMp4CreateReader2(filePath, FileInfo);
        if (nRet != 0)
            return nRet;

        HiLog.e(FileInfo[0] + ":::" + FileInfo[1] + ":::" + FileInfo[2]
                + ":::" + FileInfo[3] + ":::" + FileInfo[4] + ":::"
                + FileInfo[5]);
        if (mPlayLocalFileCallback != null) {
            // The mp4 duration is in ms; the listener gets seconds, as for the other formats.
            mPlayLocalFileCallback.callbackplaylocal(FileInfo[0], FileInfo[1],
                    FileInfo[2] / 1000, 0, FileInfo[4],
                    0);
        }

        videowidth = FileInfo[0];
        videoheight = FileInfo[1];
        filetime = FileInfo[2] / 1000;
        // For MP4 the codec type comes from slot 3 rather than slot 5, and audiotype is not set
        // here; the audio thread forces it to 3 for MP4 sources.
        videotype = FileInfo[3];
        mVideoFrameQueue = new FrameQueue();
        mAudioFrameQueue = new FrameQueue();
        return nRet;
    }

    private int Playlocal_CloseMp4() {
        return EncMp4.HIEncMp4DestroyReader2();
    }

    /**
     * 本地文件快进操作函数
     *
     * @param seekTime 快进播放到具体的位置
     * @param isSeek   是否进入跳转模式
     */
    public int PlayLocal_Seek(int seekTime, boolean isSeek) {
        // Both queues are flushed only when the seek mode changes, so frames queued before the
        // jump are not played. While isSeek is set, save2Queue drops audio and holds back video
        // until the next key frame.
        if (this.isSeek != isSeek) {
            if (mAudioFrameQueue != null) {
                mAudioFrameQueue.removeAll();
            }
            if (mVideoFrameQueue != null) {
                mVideoFrameQueue.removeAll();
            }
        }
        // isSeekend keeps the reader alive at end-of-file codes (it sleeps 1 s instead of
        // finishing), so a later seek can still rewind.
        this.isSeek = isSeek;
        isSeekend = isSeek;
        // The reader applies and clears the pending target while holding the same lock, so the
        // time and the flag are always seen as a pair and a new target is not lost between apply
        // and clear.
        synchronized (this) {
            SaveSeekTime = seekTime;
            SaveisSeek = true;
        }
        HiLog.e("PlayLocal_Seek:" + SaveSeekTime);
        return 0;
    }

    /**
     * 播放速度控制
     *
     * @param speed    速度参数，0为正常速度
     * @param interval 播放间隔，为0时保持原值
     */
    public void PlayLocal_Speed(int speed, int interval) {
        // Speeds above 2 forward only key frames. Queues are flushed when moving from 0-2 into
        // that range or from any positive speed back to 0: 0→5 and 5→0 flush, 1→2 and 5→7 do not.
        // isSpeed then holds video back until a key frame.
        if ((savespeed == 0 && speed > 2) || (savespeed > 0 && speed == 0)
                || (savespeed < 3 && speed > 2)) {
            isSpeed = true;
            if (mAudioFrameQueue != null) {
                mAudioFrameQueue.removeAll();
            }
            if (mVideoFrameQueue != null) {
                mVideoFrameQueue.removeAll();
            }
        }
        // An interval of 0 keeps the previous value, which is 50 after every start.
        if (interval != 0)
            saveInterval = interval;
        savespeed = speed;
    }

    /**
     * 播放暂停
     */
    public void PlayLocal_pause() {
        // Only a flag; the threads notice it on their next pass and sleep instead of consuming.
        isPlaying = false;
    }

    /**
     * 播放继续
     */
    public void PlayLocal_Resume() {
        isPlaying = true;
    }

    /***
     * 设置解码方式 0或1 (默认是0)
     *
     * @param DecodeVideoType
     */
    public void SetDecodeVidtoType(int DecodeVideoType) {
        // Read once when the video decode thread starts; values other than 1 are reset to 0 there,
        // and a change made during a session applies only to the next one.
        this.DecodeVideoType = DecodeVideoType;
    }

    private int DecodeVideoType = 0;// 解码方式

    /**
     * For speeds 3 to 19, each frame should take saveInterval × (20 − speed) ms, minus the tarSpan
     * ms already spent. With interval 50, speed 5 and 30 ms spent, it sleeps 750 − 30 = 720 ms.
     * Speed 20 never waits.
     */
    private void DecodeSleep(HiThread thread, int tarSpan) {
        switch (savespeed) {
            case 3:
                if (saveInterval * 17 > tarSpan) {
                    thread.sleep(saveInterval * 17 - tarSpan);
                }
                break;
            case 4:
                if (saveInterval * 16 > tarSpan) {
                    thread.sleep(saveInterval * 16 - tarSpan);
                }
                break;
            case 5:
                if (saveInterval * 15 > tarSpan) {
                    thread.sleep(saveInterval * 15 - tarSpan);
                }
                break;
            case 6:
                if (saveInterval * 14 > tarSpan) {
                    thread.sleep(saveInterval * 14 - tarSpan);
                }
                break;
            case 7:
                if (saveInterval * 13 > tarSpan) {
                    thread.sleep(saveInterval * 13 - tarSpan);
                }
                break;
            case 8:
                if (saveInterval * 12 > tarSpan) {
                    thread.sleep(saveInterval * 12 - tarSpan);
                }
                break;
            case 9:
                if (saveInterval * 11 > tarSpan) {
                    thread.sleep(saveInterval * 11 - tarSpan);
                }
                break;
            case 10:
                if (saveInterval * 10 > tarSpan) {
                    thread.sleep(saveInterval * 10 - tarSpan);
                }
                break;
            case 11:
                if (saveInterval * 9 > tarSpan) {
                    thread.sleep(saveInterval * 9 - tarSpan);
                }
                break;
            case 12:
                if (saveInterval * 8 > tarSpan) {
                    thread.sleep(saveInterval * 8 - tarSpan);
                }
                break;
            case 13:
                if (saveInterval * 7 > tarSpan) {
                    thread.sleep(saveInterval * 7 - tarSpan);
                }
                break;
            case 14:
                if (saveInterval * 6 > tarSpan) {
                    thread.sleep(saveInterval * 6 - tarSpan);
                }
                break;
            case 15:
                if (saveInterval * 5 > tarSpan) {
                    thread.sleep(saveInterval * 5 - tarSpan);
                }
                break;
            case 16:
                if (saveInterval * 4 > tarSpan) {
                    thread.sleep(saveInterval * 4 - tarSpan);
                }
                break;
            case 17:
                if (saveInterval * 3 > tarSpan) {
                    thread.sleep(saveInterval * 3 - tarSpan);
                }
                break;
            case 19:
                if (saveInterval > tarSpan) {
                    thread.sleep(saveInterval - tarSpan);
                }
                break;
            case 18:
                if (saveInterval * 2 > tarSpan) {
                    thread.sleep(saveInterval * 2 - tarSpan);
                }
                break;
            case 20:
                break;
            default:
                // Every other speed, including 0 to 2, gets a fixed 50 ms; the caller only invokes
                // this method for speeds above 2.
                thread.sleep(50);
                break;
        }
    }

    /**
     * Reader loop for AVI sources. It ends on stop, on an end or failure code, or on an oversized
     * record.
     */
    private void DoReadAVIFile(HiThread thread) {
        int nRet = -1;
        int FileInfo[] = new int[16];
        // Three buffers of 1920*1080 bytes: raw record, assembled frame (buffered parameter sets
        // plus slice), and the destination save2Queue fills with header and payload.
        byte szRawBuffer[] = Packet.MallocByte(1920 * 1080);
        byte szBufferOrig[] = Packet.MallocByte(1920 * 1080);
        byte szBufferSp[] = Packet.MallocByte(1920 * 1080);
        // If any allocation fails the loop condition is false, so the loop never runs.
        if (szRawBuffer == null || szBufferSp == null
                || szBufferOrig == null) {
            thread.isRunning = false;
        }
        HiLog.e("======== ThreadPlayLocal  start ========");
        int offset = 0;
        // 帧的类型
        int sFrameType = 1;
        // 帧头标志
        int frameFlag = 1180063816;
        // Backpressure limit: the reader waits while either queue holds this many frames.
        // Conversion uses 50 because nothing paces the consumers there.
        int timeQueueMax = 8;// 音视频队列最大值
        if (is2Mp4) {
            timeQueueMax = 50;
        }
        int buffersize, pts;
        while (thread.isRunning) {
            // Inside the loop isRunning is already true, so this is effectively the pause check;
            // paused, it polls every 200 ms.
            if (isPlaying || !thread.isRunning) {
                synchronized (PlayLocal.this) {
                    // A pending seek is applied just before the next read, so the read returns
                    // data from the new position.
                    if (SaveisSeek) {
                        nRet = AVISeek(SaveSeekTime);
                        SaveisSeek = false;
                    }
                }

                // The reader fills the raw buffer and FileInfo: slots 0 and 1 give the timestamp,
                // 4 the size, 5 is 1 for video, and 6 is consulted in the H.265 check.
                nRet = AVIRead(szRawBuffer, FileInfo);

                HiLog.e("======== ThreadPlayLocal  read ========"
                        + Integer.toHexString(nRet) + ":::" + nRet + ":::"
                        + FileInfo[0] + ":::" + FileInfo[1] + ":::"
                        + FileInfo[4] + ":::" + FileInfo[5] + "::::"
                        + FileInfo[6]);
                if (nRet == 0 && FileInfo[4] > 0) {

                    buffersize = FileInfo[4];
                    // A record larger than the buffers ends reading without setting isPlayEnd, so
                    // the decode thread keeps waiting until a stop.
                    if (buffersize > 1920 * 1080) {
                        break;
                    }

                    // For video, the byte after the four-byte start code is the NAL header; in
                    // H.264 its low five bits give the unit type: 7 SPS, 8 PPS, 6 SEI.
                    if (FileInfo[5] == 1) {
                        byte szSlice = szRawBuffer[4];
                        if (videotype == 4) {
                            szSlice = (byte) (szSlice & 0x1f);
                            // SPS/PPS/SEI 与后面的帧拼接在一起
                            if (szSlice == 7 || szSlice == 6 || szSlice == 8) {
                                System.arraycopy(szRawBuffer, 0, szBufferOrig,
                                        offset, buffersize);
                                offset += buffersize;
                                sFrameType = 1;
                                continue;
                            }
                        } else {
                            // Masking with 0x7e gives twice the H.265 unit type, so 64, 66, 68 and
                            // 78 are types 32, 33, 34 (VPS, SPS, PPS) and 39 (prefix SEI).
                            szSlice = (byte) (szSlice & 0x7e);
                            HiLog.e("szSliceszSlice:" + szSlice);
                            // H265 参数集与后面的帧拼接在一起
                            if (FileInfo[6] == 1
                                    && (szSlice == 64 || szSlice == 66
                                    || szSlice == 68 || szSlice == 78)) {
                                System.arraycopy(szRawBuffer, 0, szBufferOrig,
                                        offset, buffersize);
                                offset += buffersize;
                                sFrameType = 1;
                                continue;
                            }
                        }
                        frameFlag = 1180063816;
                    }

                    // AVI timestamps are the sum of the two slots, whereas the other readers use
                    // slot 0 × 10000 + slot 1.
                    pts = FileInfo[0] + FileInfo[1];
                    // 变速时只推关键帧
                    if (savespeed < 3 || (savespeed > 2 && sFrameType == 1)) {
                        System.arraycopy(szRawBuffer,
                                0,
                                szBufferOrig,
                                offset,
                                buffersize);
                        // The payload includes any buffered parameter sets: SPS 20 + PPS 8 + slice
                        // 5000 bytes yields 5028.
                        save2Queue(szBufferSp, szBufferOrig, offset + buffersize, FileInfo[5],
                                frameFlag, pts, sFrameType, thread.isRunning);
                    }
                    // After each push the flag is set to 1178687560, which audio records keep.
                    frameFlag = 1178687560;
                    // Waits in 2 ms steps until the consumers drain below the limit, the thread is
                    // stopped, or stopThread drops the queue.
                    while (thread.isRunning && mVideoFrameQueue != null
                            && mVideoFrameQueue.getCount() >= timeQueueMax) {
                        thread.sleep(2);
                    }
                    while (thread.isRunning && mAudioFrameQueue != null
                            && mAudioFrameQueue.getCount() >= timeQueueMax) {
                        thread.sleep(2);
                    }
                    // Anything pushed after this is typed 2 until the next parameter set marks a
                    // key frame again.
                    sFrameType = 2;
                    offset = 0;
                } else if (nRet == -2147483629 && isSeekend) {
                    thread.sleep(1000);
                } else {
                    thread.sleep(500);
                    isPlayEnd = true;
                    break;
                }
            } else {
                thread.sleep(200);
            }
        }

        HiLog.e("======== ThreadPlayLocal  end ========");
    }

    /**
     * Reader loop for raw H.264/H.265 streams. Slot 5 holds the record type and slot 6 the frame
     * type; any read failure ends the stream.
     */
    private void DoRead264File(HiThread thread) {
        int nRet = -1;
        int FileInfo[] = new int[16];
        byte szRawBuffer[] = Packet.MallocByte(1920 * 1080);
        byte szBufferOrig[] = Packet.MallocByte(1920 * 1080);
        byte szBufferSp[] = Packet.MallocByte(1920 * 1080);
        if (szRawBuffer == null || szBufferSp == null
                || szBufferOrig == null) {
            thread.isRunning = false;
        }
        int offset = 0;
        int timeQueueMax = 8;// 音视频队列最大值
        if (is2Mp4) {
            timeQueueMax = 50;
        }
        HiLog.e("======== ThreadPlayLocal  start ========");

        int sFrameType = 1;
        while (thread.isRunning) {
            if (isPlaying || !thread.isRunning) {
                synchronized (PlayLocal.this) {
                    if (SaveisSeek) {
                        nRet = H264Seek(SaveSeekTime);
                        SaveisSeek = false;
                    }
                }
                nRet = H264Read(szRawBuffer, FileInfo);
                // Any nonzero return ends reading and marks the end for the consumer threads.
                if (nRet != 0) {
                    HiLog.e("======== ThreadPlayLocal  end ========");
                    thread.sleep(500);
                    isPlayEnd = true;
                    break;
                }

                int buffersize = FileInfo[4];
                int recordType = FileInfo[5];
                // 读到文件结束标志
                if (1229346888 == recordType) {
                    // In seek mode the end marker only pauses the loop for 1 s, so a later seek
                    // can rewind; otherwise reading finishes.
                    if (isSeekend) {
                        thread.sleep(1000);
                    } else {
                        thread.sleep(500);
                        isPlayEnd = true;
                        break;
                    }
                    continue;
                }

                // An oversized record stops reading without isPlayEnd, as in the AVI loop.
                if (buffersize > 1920 * 1080) {
                    break;
                }
                // In fast modes only records with frame type 1 pass; the rest are skipped without
                // touching the buffers.
                if (savespeed < 3 || (savespeed > 2 && FileInfo[6] == 1)) {
                    if (buffersize > 0) {
                        // Example: slots 3 and 250 give 30250.
                        int pts = FileInfo[0] * 10000 + FileInfo[1];

                        if (1180063816 == recordType) {
                            byte szSlice = szRawBuffer[4];
                            if (videotype == 4) {
                                szSlice = (byte) (szSlice & 0x1f);
                                // SPS/PPS/SEI 与后面的帧拼接在一起
                                if (szSlice == 7 || szSlice == 6
                                        || szSlice == 8) {
                                    System.arraycopy(szRawBuffer, 0, szBufferOrig,
                                            offset, buffersize);
                                    offset += buffersize;
                                    sFrameType = 1;
                                    continue;
                                }
                            } else {
                                // For H.265 key records the 0x1f mask maps header bytes 0x40,
                                // 0x42, 0x44 and 0x4E to 0, 2, 4 and 14, so it catches the same
                                // bytes the AVI path tests as 64, 66, 68 and 78.
                                if (FileInfo[6] == 1) {
                                    szSlice = (byte) (szSlice & 0x1f);
                                    if ((szSlice == 0) || (szSlice == 2)
                                            || (szSlice == 4)
                                            || (szSlice == 14)) {
                                        System.arraycopy(szRawBuffer, 0, szBufferOrig,
                                                offset, buffersize);
                                        offset += buffersize;
                                        sFrameType = 1;
                                        continue;
                                    }
                                }
                            }

                            // A slice is appended after any buffered parameter sets and pushed as
                            // one frame.
                            System.arraycopy(szRawBuffer, 0, szBufferOrig, offset,
                                    buffersize);
                            offset += buffersize;

                        } else if (1178687560 == recordType) {
                            // Audio records take their frame type from the reader.
                            sFrameType = FileInfo[6];
                            // 跳过音频数据前4个字节
                            buffersize -= 4;
                            System.arraycopy(szRawBuffer, 4, szBufferOrig, offset,
                                    buffersize);
                            offset += buffersize;
                        }

                        // The header flag is always 1180063816 here; routing to a queue depends
                        // only on the record type in slot 5.
                        save2Queue(szBufferSp, szBufferOrig,
                                offset,
                                FileInfo[5],
                                1180063816,
                                pts,
                                sFrameType,
                                thread.isRunning);

                        while (thread.isRunning && mVideoFrameQueue != null
                                && mVideoFrameQueue.getCount() >= timeQueueMax) {
                            thread.sleep(2);
                        }
                        while (thread.isRunning && mAudioFrameQueue != null
                                && mAudioFrameQueue.getCount() >= timeQueueMax) {
                            thread.sleep(2);
                        }
                        sFrameType = 2;
                        offset = 0;
                    }
                }
            } else {
                thread.sleep(200);
            }
        }
        HiLog.e("======== ThreadPlayLocal  end ========");
    }

    /**
     * Reader loop for MP4 through EncMp4; it does no parameter-set merging and pushes each record
     * with the reader's frame type.
     */
    private void DoReadMp4File(HiThread thread) {
        int nRet = -1;
        int FileInfo[] = new int[16];
        byte szRawBuffer[] = Packet.MallocByte(1843200);
        byte szBufferOrig[] = Packet.MallocByte(1843200);
        byte szBufferSp[] = Packet.MallocByte(1843200);
        if (szRawBuffer == null || szBufferSp == null
                || szBufferOrig == null) {
            thread.isRunning = false;
        }
        int offset = 0;
        int timeQueueMax = 8;// 音视频队列最大值
        if (is2Mp4) {
            timeQueueMax = 50;
        }
        HiLog.e("======== ThreadPlayLocal  start ========");
        // Timestamp of the previous record, used to detect the end of the stream.
        int lastTimeStamp = 0;
        while (thread.isRunning) {
            if (isPlaying || !thread.isRunning) {
                synchronized (PlayLocal.this) {
                    if (SaveisSeek) {
                        nRet = EncMp4.HIEncMp4SeekFrame2(SaveSeekTime);
                        SaveisSeek = false;
                    }
                }
                nRet = EncMp4.HIEncMp4Read2(szRawBuffer, FileInfo);
                HiLog.e("======== ThreadPlayLocal  read ========" + ":::"
                        + nRet + ":::" + FileInfo[0] + ":::" + FileInfo[1]
                        + ":::" + FileInfo[4] + ":::" + FileInfo[5] + "::::"
                        + FileInfo[6]);
                // In seek mode the code 589848 keeps the loop alive, as the AVI loop does with its
                // own code; every other failure ends reading.
                if (nRet != 0) {
                    if (nRet == 589848 && isSeekend) {
                        thread.sleep(1000);
                    } else {
                        thread.sleep(500);
                        isPlayEnd = true;
                        break;
                    }
                    continue;
                }

                // 时间戳不再变化时视为播放结束
                if (FileInfo[6] == 3
                        && lastTimeStamp == FileInfo[0] * 10000 + FileInfo[1]
                        && !isSeekend) {
                    thread.sleep(500);
                    isPlayEnd = true;
                    break;
                } else {
                    // Example: two records both at 12 and 40 give 120040 twice; if the second has
                    // frame type 3 and no seek is active, reading ends.
                    lastTimeStamp = FileInfo[0] * 10000 + FileInfo[1];
                }

                int buffersize = FileInfo[4];
                int recordType = FileInfo[5];
                // A record above the 1843200-byte buffer ends reading without setting isPlayEnd.
                if (buffersize > 1843200) {
                    break;
                }
                // Fast modes keep only records of frame type 1.
                if (savespeed < 3 || (savespeed > 2 && 1 == FileInfo[6])) {
                    if (buffersize > 0) {
                        int pts = FileInfo[0] * 10000 + FileInfo[1];
                        if (1180063816 == recordType) {
                            System.arraycopy(szRawBuffer, 0, szBufferOrig, offset,
                                    buffersize);
                            offset += buffersize;
                        } else if (1178687560 == recordType) {
                            System.arraycopy(szRawBuffer, 0, szBufferOrig, offset,
                                    buffersize);
                            offset += buffersize;
                        }

                        // The record type is passed as the routing key and slot 6 directly as the
                        // frame type.
                        save2Queue(szBufferSp, szBufferOrig, offset, recordType,
                                1180063816, pts, FileInfo[6], thread.isRunning);

                        while (thread.isRunning && mVideoFrameQueue != null
                                && mVideoFrameQueue.getCount() >= timeQueueMax) {
                            thread.sleep(2);
                        }
                        while (thread.isRunning && mAudioFrameQueue != null
                                && mAudioFrameQueue.getCount() >= timeQueueMax) {
                            thread.sleep(2);
                        }
                        // offset is reset after every push because MP4 frames are never merged.
                        offset = 0;
                    }

                }
            } else {
                thread.sleep(200);
            }
        }
        HiLog.e("======== ThreadPlayLocal  end ========");
    }

    /**
     * Writes a header and then the payload into frameBuffer, which must hold dataSize plus the
     * header length. The same buffer is passed on every call.
     */
    private void save2Queue(byte[] frameBuffer, byte[] data, int dataSize, int recordType, int frameFlag, int pts, int frameType, Boolean isRunning) {
        // Frames whose record type is 1 (AVI) or 1180063816 (raw stream and MP4) go to the video
        // queue; all others go to audio.
        byte[] frameHeader = VelreViaDefines.HI_P2P_S_AVFrame.parseContent(frameFlag, dataSize, pts, frameType);
        System.arraycopy(frameHeader, 0, frameBuffer, 0, frameHeader.length);
        System.arraycopy(data, 0, frameBuffer, frameHeader.length, dataSize);
        FrameData frameData = new FrameData(frameBuffer, dataSize + frameHeader.length);
        if (recordType == 1
                || recordType == 1180063816) {
            if (mVideoFrameQueue != null && isRunning) {
                // 跳转或变速后，等到关键帧才重新入队
                if (!isSeek && !isSpeed) {
                    mVideoFrameQueue.addLast(frameData);
                } else {
                    // When a seek and a speed change are both pending, the first key frame clears
                    // only isSeek; the next key frame clears isSpeed.
                    if (isSeek) {
                        if (frameType == 1) {
                            mVideoFrameQueue.addLast(frameData);
                            isSeek = false;
                        }
                    } else {
                        if (frameType == 1) {
                            isSpeed = false;
                            mVideoFrameQueue.addLast(frameData);
                        }
                    }
                }
                HiLog.e("======== ThreadPlayLocal  read ========" + frameData.getFrmSize() + "::1:" + frameData.getFrameFlag() + "::2::" + frameData.getTimeStamp() + "::3::" + isSeek + "::4::" + isSpeed + "::5::" + savespeed);
            }
        } else {
            // Audio is dropped during a seek and at any speed other than 0, including 1 and 2.
            if (!isSeek && savespeed == 0) {
                if (mAudioFrameQueue != null && isRunning) {
                    mAudioFrameQueue.addLast(frameData);
                }
            }
        }
    }

    /**
     * 打开本地文件
     *
     * @param filePath 文件路径
     * @return <0:打开文件失败（错误码不同），0:成功
     */
    private static native int AVICreateReader(String filePath);

    /**
     * 关闭本地文件
     */
    private static native int AVIDestroyReader();

    /**
     * 获取本地文件时间特定信息
     */
    private static native int AVIGetInfo(String recordpath, int[] FileInfo);

    /**
     * 快进操作函数
     *
     * @param second 快进播放到具体的位置
     */
    private static native int AVISeek(int second);

    /**
     * 获取文件内容
     */
    private static native int AVIRead(byte[] szRawBuffer, int[] FileInfo);

    /**
     * 打开本地H264文件
     *
     * @param filePath H264文件路径
     * @return <0:打开文件失败（错误码不同），0:成功
     */
    private static native int H264CreateReader(String filePath);

    /**
     * 关闭H264文件
     */
    private static native int H264DestroyReader();

    /**
     * 获取打开H264文件时获取文件时间
     */
    private static native int H264GetInfo(String recordpath, int[] FileInfo);

    /**
     * 快进操作函数
     *
     * @param second 快进播放到具体的位置
     */
    private static native int H264Seek(int second);

    /**
     * 获取文件内容
     */
    private static native int H264Read(byte[] szRawBuffer, int[] FileInfo);

    // 读取出来音视频
    private class ThreadPlayLocal extends HiThread {
        @Override
        public void run() {
            // Reads from the reader chosen by the start call; if video_type is -1 nothing is read
            // and the thread just logs and ends.
            if (video_type == VIDEO_TYPE_AVI) {
                DoReadAVIFile(threadPlayLocal);
            } else if (video_type == VIDEO_TYPE_MP4) {
                DoReadMp4File(threadPlayLocal);
            } else if (video_type == VIDEO_TYPE_H264) {
                DoRead264File(threadPlayLocal);
            }
            HiLog.e("======== ThreadPlayLocal  end ========");
        }
    }

    // 解视频
    private class ThreadDecodeVideo extends HiThread {

        boolean isFirstIFrame = false;
        Boolean IsSnapFrame = false;
        /**
         * Out-parameter filled by HIH264Dec_init; element 0 is the handle passed to each decode
         * call and to uninit.
         */
        int handle[] = new int[1];
        private byte[] yuvBuffer = null;
        Calendar Cld;
        long startTime;
        long endTime;
        /**
         * While framePts is 0 the loop takes a new frame from the queue. Once it is set, the loop
         * decodes the frame prefetched at the end of the previous pass; nextFramePts is that
         * frame's timestamp.
         */
        int framePts = 0;
        int nextFramePts = 0;

        int nRet;

        @Override
        public void run() {
            HiLog.e("======== ThreadDecodeVideo  start ========");
            // Out-of-range dimensions skip the decoder setup and the loop, so the thread goes
            // straight to its end report.
            if (videoheight < 0 || videowidth < 0 || videoheight > 5000
                    || videowidth > 5000) {
                isRunning = false;
            }
            // One YUV 4:2:0 picture: 1280 × 720 × 3 / 2 = 1382400 bytes.
            int yuvLen = videowidth * videoheight * 3 / 2;
            int sdkVersion = Build.VERSION.SDK_INT;

            // The decoder is created only for playback; conversion writes the compressed frames as
            // they are.
            if (isRunning && !is2Mp4) {
                if (yuvLen > 0) {
                    yuvBuffer = Packet.MallocByte(yuvLen);
                    if (yuvBuffer == null) {
                        if (mPlayLocalFileCallback != null) {
                            mPlayLocalFileCallback.callbackplaylocal(
                                    videowidth,
                                    videoheight,
                                    filetime,
                                    0,
                                    audiotype,
                                    -1);
                        }
                        isRunning = false;
                    }
                    // Every codec type other than 5 is decoded as H.264.
                    if (videotype != 5) {
                        videotype = 4;
                    }
                    if (DecodeVideoType != 1) {
                        DecodeVideoType = 0;
                    }
                    int nRet;
                    // H.264 uses decoder mode 1 only from API 16 and when DecodeVideoType is 1;
                    // H.265 uses mode 1 from API 21 whatever DecodeVideoType says.
                    if (videotype == 4) {
                        if ((sdkVersion < Build.VERSION_CODES.JELLY_BEAN
                                || DecodeVideoType == 0)) {
                            nRet = H264Decoder.HIH264Dec_init(handle, 0, videotype);
                        } else {
                            nRet = H264Decoder.HIH264Dec_init(handle, 1, videotype);
                        }
                    } else {
                        // videotype == 5
                        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                            nRet = H264Decoder.HIH264Dec_init(handle, 0, videotype);
                        } else {
                            nRet = H264Decoder.HIH264Dec_init(handle, 1, videotype);
                        }
                    }
                    // Init failure stops the thread and reports -5 for H.265 and -4 for H.264.
                    if (nRet < 0) {
                        isRunning = false;
                        if (mPlayLocalFileCallback != null) {

                            if (videotype == 5) {
                                mPlayLocalFileCallback
                                        .callbackplaylocal(
                                                videowidth,
                                                videoheight,
                                                filetime,
                                                0,
                                                audiotype,
                                                -5);
                            } else {
                                mPlayLocalFileCallback
                                        .callbackplaylocal(
                                                videowidth,
                                                videoheight,
                                                filetime,
                                                0,
                                                audiotype,
                                                -4);
                            }

                        }
                    }
                }
            }
            // Stays 3 when the reader reached the end; otherwise it is replaced in the end report.
            int endCode = 3;
            FrameData frame = null;
            while (isRunning) {
                if (isPlaying || !isRunning) {
                    // Taken before decoding so the decode and display time can be subtracted from
                    // the wait.
                    startTime = System.currentTimeMillis();

                    // 解码画面处理
                    if (mVideoFrameQueue != null
                            && mVideoFrameQueue.getCount() > 0) {
                        // The loop only gets here while the queue is non-empty, even when a
                        // prefetched frame is already held.
                        if (framePts == 0) {
                            frame = mVideoFrameQueue.removeHead();
                        }
                        if (frame == null)
                            continue;

                        HiLog.e(frame.getFrmSize() + "::"
                                + frame.getFrameFlag() + "::"
                                + frame.getTimeStamp() + "getCount:"
                                + mVideoFrameQueue.getCount());
                        if (frame.getFrmSize() > 0) {
                            if (!is2Mp4) {
                                if (!isFirstIFrame) {
                                    if (frame.isIFrame()) {
                                        isFirstIFrame = true;
                                        if (mPlayLocalFileCallback != null) {

                                            mPlayLocalFileCallback
                                                    .callbackplaylocal(
                                                            videowidth,
                                                            videoheight,
                                                            filetime,
                                                            frame.getTimeStamp(),
                                                            audiotype,
                                                            1);
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                                // The current frame's timestamp is set before decoding; the wait
                                // computations compare it with the prefetched one.
                                framePts = frame.getTimeStamp();
                                if (frame.frmData.length > 60) {
                                    HiLog.e(frame.isIFrame() + ":::"
                                            + frame.frmData[0] + "::"
                                            + frame.frmData[1] + "::"
                                            + frame.frmData[2] + "::"
                                            + frame.frmData[3] + "::"
                                            + frame.frmData[4] + "::"
                                            + frame.frmData[5] + "::"
                                            + frame.frmData[6] + "::"
                                            + frame.frmData[7] + "::"
                                            + frame.frmData[8] + "::"
                                            + frame.frmData[9] + "::R10R::"
                                            + frame.frmData[10] + "::"
                                            + frame.frmData[11] + "::"
                                            + frame.frmData[12] + "::"
                                            + frame.frmData[13] + "::"
                                            + frame.frmData[14] + "::"
                                            + frame.frmData[15] + "::"
                                            + frame.frmData[16] + "::"
                                            + frame.frmData[17] + "::"
                                            + frame.frmData[18] + "::"
                                            + frame.frmData[19] + "::A20A::"
                                            + frame.frmData[20] + "::"
                                            + frame.frmData[21] + "::"
                                            + frame.frmData[22] + "::"
                                            + frame.frmData[23] + "::"
                                            + frame.frmData[24] + "::"
                                            + frame.frmData[25] + "::"
                                            + frame.frmData[26] + "::"
                                            + frame.frmData[27] + "::"
                                            + frame.frmData[28] + "::"
                                            + frame.frmData[29] + "::S30S::"
                                            + frame.frmData[30] + "::"
                                            + frame.frmData[31] + "::"
                                            + frame.frmData[32] + "::"
                                            + frame.frmData[33] + "::"
                                            + frame.frmData[34] + "::"
                                            + frame.frmData[35] + "::"
                                            + frame.frmData[36] + "::"
                                            + frame.frmData[37] + "::"
                                            + frame.frmData[38] + "::"
                                            + frame.frmData[39] + "::D40D::"
                                            + frame.frmData[40] + "::"
                                            + frame.frmData[41] + "::"
                                            + frame.frmData[42] + "::"
                                            + frame.frmData[43] + "::"
                                            + frame.frmData[44] + "::"
                                            + frame.frmData[45] + "::"
                                            + frame.frmData[46] + "::"
                                            + frame.frmData[47] + "::"
                                            + frame.frmData[48] + "::"
                                            + frame.frmData[49] + "::F50F::"
                                            + frame.frmData[50] + "::"
                                            + frame.frmData[51] + "::"
                                            + frame.frmData[52] + "::"
                                            + frame.frmData[53] + "::"
                                            + frame.frmData[54] + "::"
                                            + frame.frmData[55] + "::"
                                            + frame.frmData[56] + "::"
                                            + frame.frmData[57] + "::"
                                            + frame.frmData[58] + "::"
                                            + frame.frmData[59] + "::G60G::");
                                }
                                if (video_type != VIDEO_TYPE_AVI
                                        && videotype == 5 && frame.isIFrame()) {
                                    // H265 关键帧在此位置写入起始码 00 00 00 01
                                    frame.frmData[27] = 0;
                                    frame.frmData[28] = 0;
                                    frame.frmData[29] = 0;
                                    frame.frmData[30] = 1;
                                }

                                // A return of 0 means yuvBuffer holds a picture, which is then
                                // handed to the monitor.
                                nRet = H264Decoder.HIH264Dec_decoder(
                                        handle[0],
                                        frame.frmData,
                                        frame.getFrmSize(),
                                        videowidth,
                                        videoheight,
                                        yuvBuffer);

                                HiLog.e("======== ThreadDecodeVideo decoder ========" + nRet);

                                // Without a monitor frames are decoded but not shown; a failed
                                // hand-off reports code 5 with the frame's timestamp.
                                if (mMonitor != null && nRet == 0) {
                                    nRet = mMonitor.setYuvFrameData(yuvBuffer,
                                            videowidth, videoheight);

                                    if (nRet < 0
                                            && mPlayLocalFileCallback != null) {
                                        mPlayLocalFileCallback
                                                .callbackplaylocal(
                                                        videowidth,
                                                        videoheight,
                                                        filetime,
                                                        frame.getTimeStamp(),
                                                        audiotype,
                                                        5);
                                    }
                                }

                                // The next frame is prefetched here so the wait can be computed
                                // from the gap between timestamps.
                                if (mVideoFrameQueue != null
                                        && mVideoFrameQueue.getCount() > 0) {
                                    frame = mVideoFrameQueue.removeHead();
                                    if (frame == null)
                                        continue;
                                    nextFramePts = frame.getTimeStamp();
                                }

                                // Progress report code 2; frame is now the prefetched one when
                                // there was one, so the position reported is its timestamp.
                                if (mPlayLocalFileCallback != null) {
                                    mPlayLocalFileCallback
                                            .callbackplaylocal(
                                                    videowidth,
                                                    videoheight,
                                                    filetime,
                                                    frame.getTimeStamp(),
                                                    audiotype,
                                                    2);
                                }

                                endTime = System.currentTimeMillis();
                                // If the clock appears to have gone backwards, 1000 ms are added
                                // so the elapsed time does not turn negative.
                                if (endTime < startTime) {
                                    endTime = 1000 + endTime;
                                }
                                // 跳转或变速时按播放间隔控制速度
                                if (isSeek || savespeed != 0) {
                                    // A 40-unit timestamp gap maps to saveInterval ms: interval 50
                                    // and gap 80 give 100 ms per frame. With a seek pending at
                                    // speed 0 no branch sleeps, so frames run unpaced until a key
                                    // frame clears isSeek.
                                    int tarSpan = saveInterval
                                            * (nextFramePts - framePts) / 40;

                                    HiLog.e("dec -----  start " + startTime + ":::"
                                            + endTime + ":::" + nextFramePts + ":::"
                                            + framePts + ":::" + tarSpan
                                            + ":::" + isSeek + "isIFrame"
                                            + frame.isIFrame() + ":差值:"
                                            + (nextFramePts - framePts));

                                    if (savespeed == 1) {
                                        if (saveInterval != 0
                                                && tarSpan > endTime - startTime) {
                                            sleep(tarSpan
                                                    - (int) (endTime - startTime));
                                        }
                                    } else if (savespeed == 2) {
                                        if (saveInterval != 0
                                                && tarSpan > endTime - startTime) {
                                            sleep(tarSpan
                                                    - (int) (endTime - startTime));
                                        }
                                    } else if (savespeed > 2) {
                                        // 增加值根据不同速度来定
                                        if (saveInterval != 0
                                                && threadDecodeVideo != null) {
                                            DecodeSleep(threadDecodeVideo,
                                                    (int) (endTime - startTime));
                                        }
                                    }
                                    // Skips the timestamp sync below; fast and seek pacing fully
                                    // replaces it.
                                    continue;
                                }
                                // 正常速度按时间戳同步
                                if (video_type == VIDEO_TYPE_AVI) {
                                    // Waits only for 1 to 999 ms, so negative waits and gaps of a
                                    // second or more are not slept. Example: timestamps 1000 and
                                    // 1040 with 12 ms elapsed wait 25 ms here, 28 for raw streams
                                    // and 23 for MP4.
                                    int waitTime = nextFramePts - framePts
                                            - (int) (endTime - startTime) - 3;
                                    if (waitTime > 0 && waitTime < 1000) {
                                        sleep(waitTime);
                                    }
                                } else if (video_type == VIDEO_TYPE_H264) {
                                    int waitTime = nextFramePts - framePts
                                            - (int) (endTime - startTime);
                                    if (waitTime > 0 && waitTime < 1000) {
                                        sleep(waitTime);
                                    }
                                    framePts = nextFramePts;
                                } else if (video_type == VIDEO_TYPE_MP4) {
                                    int waitTime = nextFramePts - framePts
                                            - (int) (endTime - startTime) - 5;
                                    HiLog.e("dec -----  start " + startTime + ":::"
                                            + endTime + ":::" + nextFramePts + ":::"
                                            + framePts + ":::" + waitTime
                                            + ":::" + isSeek + "isIFrame"
                                            + frame.isIFrame() + ":差值:"
                                            + (nextFramePts - framePts));
                                    if (waitTime > 0 && waitTime < 1000) {
                                        sleep(waitTime);
                                    }
                                    framePts = nextFramePts;
                                }
                            } else {

                                if (frame.isIFrame()) {
                                    EncMp4.HIEncMp4write(mp4_handle[0],
                                            frame.frmData,
                                            frame.getFrmSize(),
                                            0,
                                            frame.getTimeStamp());
                                } else {
                                    EncMp4.HIEncMp4write(mp4_handle[0],
                                            frame.frmData,
                                            frame.getFrmSize(),
                                            1,
                                            frame.getTimeStamp());
                                }

                                // Code 12 reports conversion progress after every written frame.
                                if (mPlayLocalFileCallback != null) {
                                    mPlayLocalFileCallback
                                            .callbackplaylocal(
                                                    videowidth,
                                                    videoheight,
                                                    filetime,
                                                    frame.getTimeStamp(),
                                                    audiotype,
                                                    12);
                                }

                            }

                        }

                    } else {
                        // With an empty queue the thread exits only after the reader has marked
                        // the end; otherwise it polls every 20 ms.
                        if (isRunning) {
                            if (isPlayEnd) {
                                break;
                            }
                            sleep(20);
                        }
                    }
                } else {
                    sleep(20);
                }
            }

            // The playback end report uses code 3 for the end of the file, 4 for a manual stop and
            // -1 otherwise, with the duration as position.
            if (!is2Mp4) {
                H264Decoder.HIH264Dec_uninit(handle[0]);
                if (!isPlayEnd) {
                    endCode = isPlayStop ? 4
                            : -1;
                }
                if (mPlayLocalFileCallback != null) {
                    mPlayLocalFileCallback.callbackplaylocal(videowidth,
                            videoheight, filetime, filetime, audiotype, endCode);
                }
            } else {
                // Conversion ends with 13 at the end of the file, 14 on a stop and -11 otherwise;
                // the encoder handle is closed before the report.
                if (isPlayEnd) {
                    endCode = 13;
                } else {
                    if (isPlayStop) {
                        endCode = 14;
                    } else {
                        endCode = -11;
                    }
                }
                EncMp4.HIEncMp4deinit(mp4_handle[0]);
                if (mPlayLocalFileCallback != null) {
                    mPlayLocalFileCallback.callbackplaylocal(videowidth,
                            videoheight, filetime, filetime, audiotype, endCode);
                }
            }

            HiLog.e("======== ThreadDecodeVideo  end ========");
        }
    }

    // 音频解码
    private class ThreadDecodeAudio extends HiThread {

        // 音频播放
        private HiAudioPlay audioPlay = new HiAudioPlay();

        /**
         * Result of audioPlay.init; if false the audio loop never runs.
         */
        private boolean mAudioPlayInitFlag = false;

        @Override
        public void run() {

            HiLog.e("======== ThreadDecodeAudio  start ========" + audiotype);
            FrameData audioFrame = null;
            // The player is uninitialised first so that init starts from a clean state.
            audioPlay.uninit();
            // MP4 audio is always played as type 3, and the shared audiotype is overwritten, so
            // later reports carry 3.
            if (video_type == VIDEO_TYPE_MP4) {
                audiotype = 3;
            }
            mAudioPlayInitFlag = audioPlay.init(audiotype);
            if (!mAudioPlayInitFlag) {
                isRunning = false;
            }
            while (isRunning) {
                if (isPlaying || !isRunning) {
                    // The audio thread stops as soon as the reader reports the end, without
                    // waiting for its queue to drain.
                    if (isPlayEnd) {
                        break;
                    }
                    if (mAudioFrameQueue != null
                            && mAudioFrameQueue.getCount() > 0) {
                        audioFrame = mAudioFrameQueue.removeHead();
                        if (audioFrame == null)
                            continue;
                        int audiolen = audioFrame.getFrmSize();
                        if (video_type == VIDEO_TYPE_MP4) {
                            // MP4 audio is played without the extra 15 ms sleep that AVI and
                            // raw-stream playback adds after each frame.
                            audioPlay.audioPlay(audioFrame.frmData, audiolen, true);
                        } else {
                            if (!is2Mp4) {
                                audioPlay.audioPlay(audioFrame.frmData,
                                        audiolen, true);
                                sleep(15);
                            } else {
                                // In conversion the player's output bytes are written to the
                                // encoder as type 2 with a fixed length of 320 and the frame's
                                // timestamp.
                                byte[] audio = audioPlay.audioPlay(
                                        audioFrame.frmData, audiolen, false);
                                EncMp4.HIEncMp4write(mp4_handle[0],
                                        audio,
                                        320,
                                        2,
                                        audioFrame.getTimeStamp());
                            }
                        }
                    } else {
                        sleep(20);
                    }
                } else {
                    sleep(20);
                }
            }

            audioPlay.uninit();

            HiLog.e("======== ThreadDecodeAudio  end ========");
        }
    }
}
