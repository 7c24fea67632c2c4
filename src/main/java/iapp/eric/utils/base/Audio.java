/*
 * Searches several lyric engines for a song, downloads a chosen lyric, and parses a local
 * LRC-style lyric file into timed sentences. searchSongInfo calls searchLyric to gather LyricList
 * results from the engines, wraps each in a Lyric, and looks up an album cover through
 * getAlbumCover. downloadLyric hands a Lyric to the engine that matches its type. parseLyric feeds
 * each file line to parseLyricLine, which fills the tags and a time-sorted map. It then turns the
 * map into sentences, each ending where the next begins, with the last one ending at the value
 * from getMp3Duration.
 */
package iapp.eric.utils.base;

import iapp.eric.utils.custom.Gecimi;
import iapp.eric.utils.custom.Tencent;
import iapp.eric.utils.enhance.CharsetInfo;
import iapp.eric.utils.metadata.AlbumCover;
import iapp.eric.utils.metadata.Lyric;
import iapp.eric.utils.metadata.LyricInfo;
import iapp.eric.utils.metadata.LyricList;
import iapp.eric.utils.metadata.LyricSentence;
import iapp.eric.utils.metadata.SongInfo;
import iapp.eric.utils.provider.BaiduLyricEngine;
import iapp.eric.utils.provider.GCMLyricEngine;
import iapp.eric.utils.provider.TencentLyricEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * 音频API
 * <p>
 * 示例代码：参考：how2use函数
 */
public class Audio {
    /**
     * Private and false, so searchLyric skips the Tencent engine unless this value is changed.
     */
    private static boolean TENCENT_LYRIC_ENGINE_SWITCH = false;
    /**
     * Both keys name the entries of the parameter map that searchLyric passes to every engine's
     * search.
     */
    public static final String LYRIC_SEARCH_KEY_1 = "songName";
    public static final String LYRIC_SEARCH_KEY_2 = "artist";

    /**
     * 搜索歌曲对应的所有歌词
     *
     * @param songName 歌曲名
     * @param artist   歌手名
     * @return 歌曲信息，包含歌词列表（可作为downloadLyric方法的参数）和专辑封面列表；歌曲名为空时返回null
     */
    public SongInfo searchSongInfo(String songName, String artist) {
        ArrayList<LyricList> lyricLists = searchLyric(songName, artist);
        // A null result only happens for a null or empty song name; an engine search with no hits
        // still gives an empty list and so an empty SongInfo.
        if (lyricLists == null) {
            return null;
        }
        SongInfo songInfo = new SongInfo();
        for (LyricList aLyricLists : lyricLists) {
            Lyric lyric = new Lyric(aLyricLists.getLet(), aLyricLists.getLrcUrl());
            AlbumCover albumCover = getAlbumCover(aLyricLists);
            lyric.setSongName(songName);
            // For the GCM engine the artist found by the engine wins and the caller's artist is a
            // fallback; other engines always use the caller's artist, which may leave it unset
            // when artist is null.
            if (aLyricLists.getLet() == LyricEngineType.LET_GCM) {
                if (aLyricLists.getArtist() != null) {
                    lyric.setArtist(aLyricLists.getArtist());
                } else {
                    if (artist != null) {
                        lyric.setArtist(artist);
                    }
                }
            } else {
                if (artist != null) {
                    lyric.setArtist((artist));
                }
            }
            songInfo.getLyricList().add(lyric);
            // Covers are added only when found, so acList can be shorter than the lyric list, and
            // its indices do not line up with lyric indices.
            if (albumCover != null) {
                songInfo.getAcList().add(albumCover);
            }
        }
        return songInfo;
    }

    /**
     * 下载歌词
     *
     * @param l 须定义该对象
     * @return 对应引擎的下载结果，不支持的引擎返回null
     */
    public String downloadLyric(Lyric l) {
        // The Lyric and its engine type must be non-null, since switching on a null enum throws
        // NullPointerException; LET_ALL falls to default and yields null.
        switch (l.getLet()) {
            case LET_GCM:
                GCMLyricEngine gle = new GCMLyricEngine();
                return gle.download(l);
            case LET_BD:
                BaiduLyricEngine ble = new BaiduLyricEngine();
                return ble.download(l);
            case LET_TT:
                TencentLyricEngine tle = new TencentLyricEngine();
                return tle.download(l);
            default:
                return null;
        }
    }


    /**
     * 搜索歌曲歌词。有歌手名时使用百度引擎，腾讯引擎由开关控制，歌词迷引擎始终使用。
     *
     * @param songName 歌曲名称
     * @param artist   歌手名称
     * @return 歌词列表结果集合，可用来download；歌曲名为空时返回null
     */
    public ArrayList<LyricList> searchLyric(String songName, String artist) {
        // equalsIgnoreCase("") is true only for the empty string, so this rejects null or empty
        // names.
        if (songName == null || songName.equalsIgnoreCase("")) {
            return null;
        }
        ArrayList<LyricList> candidateList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put(LYRIC_SEARCH_KEY_1, songName);
        // The artist may be null here; the map then holds a null value for the artist key.
        params.put(LYRIC_SEARCH_KEY_2, artist);


        // Baidu is queried only when an artist is given; results are appended in engine order
        // Baidu, then Tencent, then GCM.
        if (artist != null && !artist.equalsIgnoreCase("")) {
            BaiduLyricEngine ble = new BaiduLyricEngine();
            ArrayList<LyricList> bleResult = ble.search(params);
            if (bleResult != null && bleResult.size() > 0) {
                candidateList.addAll(bleResult);
            }
        }

        if (TENCENT_LYRIC_ENGINE_SWITCH) {
            TencentLyricEngine tle = new TencentLyricEngine();
            ArrayList<LyricList> tleResult = tle.search(params);
            if (tleResult != null && tleResult.size() > 0) {
                candidateList.addAll(tleResult);
            }
        }

        GCMLyricEngine gle = new GCMLyricEngine();
        ArrayList<LyricList> gleResult = gle.search(params);
        if (gleResult != null && gleResult.size() > 0) {
            candidateList.addAll(gleResult);
        }

        return candidateList;
    }

    /**
     * 解析歌词文件
     *
     * @param paramPath 歌词文件路径
     * @return 歌词信息
     */
    public LyricInfo parseLyric(final String paramPath) {
        LyricInfo ret = new LyricInfo();
        // Sorts timestamps ascending so sentences come out in play order; equal times compare as
        // 0, so a later line with the same time replaces the earlier text.
        final TreeMap<Long, String> lyricMap = new TreeMap<>(new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                Long l1 = (Long) object1;
                Long l2 = (Long) object2;
                if (l1.equals(l2)) {
                    return 0;
                }
                return l1 > l2 ? 1 : -1;
            }
        });

        File file = new File(paramPath);
        try {
            InputStream input = new FileInputStream(file);
            // Detects the file's charset first so that lyric text in any detected encoding decodes
            // correctly before parsing.
            String encoding = CharsetInfo.getInstance().getEncode(paramPath);
            Constant.innerTrace("lyric file character encoding is :" + encoding);
            InputStreamReader isr = new InputStreamReader(input, encoding);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                Constant.innerTrace(line);
                parseLyricLine(ret, lyricMap, line);
            }

            // On any IOException the partly filled LyricInfo is still returned, with only the
            // sentences built so far.
            input.close();
            reader.close();

            Map.Entry<Long, String> old = null;
            int index = 0;
            for (Map.Entry<Long, String> entry : lyricMap.entrySet()) {
                LyricSentence sentence = new LyricSentence();
                sentence.startTime = entry.getKey();
                sentence.content = entry.getValue();
                // old only marks that a previous sentence exists; from the second entry on, the
                // previous sentence ends at this start. Example: starts 1000 and 5000 give the
                // first sentence end 5000 and hold 4000.
                if (old == null) {
                    old = entry;
                } else {
                    LyricSentence prev = ret.lyric.get(index - 1);
                    prev.endTime = entry.getKey();
                    prev.holdTime = prev.endTime - prev.startTime;
                }
                // The last sentence has no follower, so its end comes from getMp3Duration on the
                // same path; that gives 0 when the path is not a readable MP3, and a negative hold
                // is clamped to 0.
                if (index == lyricMap.size() - 1) {
                    sentence.endTime = getMp3Duration(paramPath);
                    sentence.holdTime = sentence.endTime - sentence.startTime;
                    if (sentence.holdTime < 0) {
                        sentence.holdTime = 0;
                    }
                }
                ret.lyric.add(sentence);

                index++;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取MP3文件时长
     *
     * @param mp3 mp3文件路径
     * @return 时长(秒)
     */
    public int getMp3Duration(String mp3) {
        InputStream inputStream = null;
        Bitstream bt = null;
        File file = new File(mp3);
        int totalSeconds = 0;
        try {
            inputStream = new FileInputStream(file);
            // available() on a freshly opened file stream is used as the byte size that total_ms
            // needs for its estimate from the first frame header.
            int size = inputStream.available();
            bt = new Bitstream(inputStream);
            Header h;
            h = bt.readFrame();
            int totalMs = (int) h.total_ms(size);
            bt.close();
            inputStream.close();
            // Integer division truncates: 185999 ms gives 185 seconds. Any failure leaves
            // totalSeconds at 0.
            totalSeconds = totalMs / 1000;
        } catch (Exception e) {
            try {
                bt.close();
                inputStream.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return totalSeconds;
    }

    /**
     * 解析歌词中的一行：标签行（ti、ar、al）或带时间标记的歌词行
     *
     * @param paramLine 歌词中的某行字符串
     */
    private void parseLyricLine(LyricInfo lyricInfo, TreeMap<Long, String> lyricMap, final String paramLine) {

        // Tag lines drop the four-character prefix and the last character, so "[ti:Song]" gives
        // "Song"; the line is assumed to end with the closing bracket.
        if (paramLine.startsWith("[ti:")) {
            lyricInfo.tag.ti = paramLine.substring(4, paramLine.length() - 1);
            Constant.innerTrace(lyricInfo.tag.ti);
            return;
        }
        if (paramLine.startsWith("[ar:")) {
            lyricInfo.tag.ar = paramLine.substring(4, paramLine.length() - 1);
            Constant.innerTrace(lyricInfo.tag.ar);
            return;
        }
        if (paramLine.startsWith("[al:")) {
            lyricInfo.tag.al = paramLine.substring(4, paramLine.length() - 1);
            Constant.innerTrace(lyricInfo.tag.al);
            return;
        }

        long curTime = 0;                               //一行中的[02:00.17]类型时间
        String curContent = "";                         //一行中的歌词内容
        // Accepts [mm:ss.xx] or [mm:ss] with exactly two digits per field; group 1 is the time
        // without brackets.
        String reg = "\\[(\\d{2}:\\d{2}\\.\\d{2}|\\d{2}:\\d{2})\\]";     //当前行全局匹配模式
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(paramLine);

        int matchCount = 0;
        while (matcher.find())  //处理一行多个时间
        {
            matchCount++;
            Constant.innerTrace("matchCount=" + matchCount);
            matcher.group();
            matcher.start();
            matcher.end();
            int count = matcher.groupCount();
            for (int i = 0; i <= count; i++)    //两个组：0、整个匹配，1、匹配子组
            {
                String temp = matcher.group(i);
                if (i == 1) {
                    curTime = convertToLong(temp);
                }
            }

            // Splitting on the time pattern leaves the text after the time tags. For
            // "[00:01.00][00:05.00]Hello" the split is ["", "", "Hello"], and starting at
            // matchCount skips the empty pieces before the text, so both times map to "Hello".
            String[] content = pattern.split(paramLine);
            Constant.innerTrace("content.length=" + content.length);
            // A line with times but no text splits into no pieces, so the loop does not run and
            // curContent stays the empty string.
            for (int i = matchCount; i < content.length; i++) {
                Constant.innerTrace("content[i]=" + content[i] + ";");
                Constant.innerTrace("content[i].length()=" + content[i].length() + ";");
                if (content[i].length() > 0) {
                    curContent = content[i];
                    Constant.innerTrace("1234567890");
                    break;
                } else {
                    if (i == content.length - 1) {
                        curContent = content[i];
                        Constant.innerTrace("0987654321");
                        break;
                    }
                }
            }
            // A time already in the map, from this line or an earlier one, has its text replaced.
            lyricMap.put(curTime, curContent);
            Constant.innerTrace("curTime=" + curTime + "," +
                    "curContent=" + curContent);
        }
    }

    /**
     * 将 mm:ss.xx 或 mm:ss 格式的时间转换为毫秒
     *
     * @param timeString 时间输入
     * @return 转换后的毫秒值，格式错误时为0
     */
    private long convertToLong(String timeString) {
        long converted = 0;

        // Hundredths are scaled by 10: "02:00.17" gives 2*60000 + 0*1000 + 17*10 = 120170 ms, and
        // "01:05" gives 65000 ms.
        if (timeString.contains(":") && timeString.contains(".")) {
            String[] times = timeString.split(":");
            int min = Integer.parseInt(times[0]);
            String[] sec = times[1].split("\\.");
            int seco = Integer.parseInt(sec[0]);
            int mill = Integer.parseInt(sec[1]);
            converted = min * 60 * 1000 + seco * 1000 + mill * 10;
        } else if (timeString.contains(":")) {
            String[] times = timeString.split(":");
            int min = Integer.parseInt(times[0]);
            int seco = Integer.parseInt(times[1]);
            converted = min * 60 * 1000 + seco * 1000;
        } else {
            Constant.commmonTrace("wrong time format：" + timeString);
        }

        return converted;
    }

    /**
     * 获取专辑封面地址信息
     */
    private AlbumCover getAlbumCover(LyricList lyricList) {
        AlbumCover albumCover = null;
        // An empty or missing album id yields null, and searchSongInfo then adds no cover.
        if (lyricList == null || lyricList.getAlbumId() == null || lyricList.getAlbumId().equalsIgnoreCase("")) {
            return albumCover;
        } else {
            // GCM builds a cover URL and lets Gecimi fetch the cover; Tencent only wraps the
            // generated URL with a null second field; Baidu and LET_ALL give null.
            switch (lyricList.getLet()) {
                case LET_GCM:
                    String coverUrl = Gecimi.generateCoverUrl(lyricList.getAlbumId());
                    albumCover = Gecimi.getAlbumCover(coverUrl);
                    break;
                case LET_TT:
                    coverUrl = Tencent.generateCoverUrl(lyricList.getAlbumId());
                    albumCover = new AlbumCover(coverUrl, null);
                    break;
                default:
                    break;
            }
        }
        return albumCover;
    }

    /**
     * 枚举歌词引擎Type
     */
    public enum LyricEngineType {
        LET_GCM("歌词迷引擎"),
        LET_BD("百度引擎"),
        LET_TT("腾讯引擎"),
        LET_ALL("所有引擎");
        private String label;

        LyricEngineType(String lable) {
            this.label = lable;
        }

        /**
         * Returns the display label, not the constant name, so comparing toString() with "LET_GCM"
         * does not match.
         */
        public String toString() {
            return this.label;
        }
    }

    /**
     * Audio使用示例
     */
    public void how2use() {
        // Parses a fixed local lyric path and logs each sentence as [start--end](hold) followed by
        // its text.
        LyricInfo li = new Audio().parseLyric("/mnt/usb/sda1/音乐/B小调雨后.lrc");
        Constant.commmonTrace(li.tag.toString());
        for (int j = 0; j < li.lyric.size(); j++) {
            Constant.commmonTrace("[" + li.lyric.get(j).startTime + "--"
                    + li.lyric.get(j).endTime + "]("
                    + li.lyric.get(j).holdTime + ")"
                    + li.lyric.get(j).content);
        }
    }
}
