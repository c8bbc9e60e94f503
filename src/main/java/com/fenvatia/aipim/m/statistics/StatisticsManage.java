/*
 * Records user actions as one-line XML-like entries in app-private files named by the day, and
 * later sends them to the server in batches. addAction appends a record through wirteAction to
 * today's file. uploadActions starts two background tasks: one handles files of earlier days and
 * the other handles error_ files. Each task reads a file with read or readError into chunks of up
 * to ten lines, posts each chunk wrapped in m tags through SrvOperate.uploadActions, deletes the
 * file, and writes the chunks that failed into error_ files through wirteActionError. Today's file
 * is never uploaded, so it keeps growing until the date changes.
 */
package com.fenvatia.aipim.m.statistics;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvatia.aipim.m.other.SrvOperate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StatisticsManage {
    
    /** 是否记录统计数据 */
    private final static boolean ON_OFF = true;

    /**
     * 添加一条新的操作
     * 
     * @param context 上下文
     * @param actionType 操作类型
     * @param actionDescribe 详细
     * */
    public static void addAction(Context context, int actionType, String actionDescribe) {
        if (ON_OFF == true) {
            // An IOException from opening or writing is swallowed, so recording never fails for
            // the caller, and a lost record leaves no trace.
            try {
                wirteAction(context, actionType, actionDescribe);
            } catch (IOException e) {
            }
        }
    }

    /**
     * 生成当前操作日期的记录文件名称，如20121220
     * 
     * @return 返回文件名称
     * */
    private static String getFileName() {
        // The pattern gives eight digits, for example 20121220, in the default time zone, so each
        // calendar day maps to one file; uploadActions compares names against this value to skip
        // the current day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String fileName = dateFormat.format(new Date());
        return fileName;
    }
    private static String getFileNameError(){
        // The name comes from the current millisecond, so chunks written within the same
        // millisecond append to one file. The error_ prefix is what both upload filters test for.
        return "error_" + System.currentTimeMillis();
    }
    
    /**
     * 向以当前日期命名的文件追加一条操作记录
     * 
     * @throws IOException
     * */
    private static void wirteAction(Context context, int actionType, String actionDescribe) throws IOException {
        // MODE_APPEND keeps the earlier records of the same day; the file is created on the first
        // write.
        FileOutputStream fos = context.openFileOutput(getFileName(), Context.MODE_APPEND);
        try {
            // Each record ends in a newline so that read can treat one line as one record. The
            // type goes in s, the text in d, c is left empty, and t holds the current epoch
            // milliseconds.
            String content = "<o><s>" + actionType + "</s><d>" + actionDescribe + "</d><c></c><t>"
                    + System.currentTimeMillis() + "</t></o>\n";
            // getBytes uses the platform default charset, and read decodes with the same default.
            fos.write(content.getBytes());
        } finally {
            fos.close();
        }
    }
    static void wirteActionError(Context context, ArrayList<String> errorData) throws IOException {
        // Every chunk asks for a fresh millisecond name; an empty list creates no file, so a fully
        // uploaded source leaves nothing behind.
        for (String string : errorData) {
            FileOutputStream fos = context.openFileOutput(getFileNameError(), Context.MODE_APPEND);
            // No newline follows a chunk, so chunks that land in one file come back from readError
            // as a single line.
            fos.write(string.getBytes());
            fos.close();
        }
    }

    /**
     * 以行为单位读取文件，遇到空行或文件结尾停止<br/>
     * 按每10行为一个数据返回列表
     * 
     * @param fileName 文件名
     * @return 返回文件内容
     * */
    static ArrayList<String> read(Context context, String fileName) throws Exception {
        ArrayList<String> result = new ArrayList<String>();
        FileInputStream fis = context.openFileInput(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        try {
            StringBuffer sb = new StringBuffer();
            // i counts the lines in the current chunk. After the tenth line it is reset to 0 and
            // then raised to 1 by the loop, so each full chunk holds ten lines; 23 lines give
            // chunks of 10, 10 and 3.
            int i = 1;
            String str = br.readLine();
            // Stops at the end of the file or at the first empty line, and nothing after an empty
            // line is read. readLine strips line ends, so the records of a chunk are joined with
            // no separator.
            while (str != null && !"".equals(str)) {
                sb.append(str);
                if (i == 10) {
                    i = 0;
                    result.add(sb.toString());
                    sb = new StringBuffer();
                }
                str = br.readLine();
                i++;
            }

            // Keeps the last partial chunk; an empty file gives an empty list.
            if (sb.length() > 0) {
                result.add(sb.toString());
            }
        } finally {
            fis.close();
            br.close();
        }
        return result;
    }
    
    /**
     * Same chunking as read, applied to error_ files.
     */
    static ArrayList<String> readError(Context context, String fileName) throws Exception {
        ArrayList<String> result = new ArrayList<String>();
        FileInputStream fis = context.openFileInput(fileName);
        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        try {
            StringBuffer sb = new StringBuffer();
            int i = 1;
            String str = br.readLine();
            while (str != null && !"".equals(str)) {
                sb.append(str);
                if (i == 10) {
                    i = 0;
                    result.add(sb.toString());
                    sb = new StringBuffer();
                }
                str = br.readLine();
                i++;
            }

            if (sb.length() > 0) {
                result.add(sb.toString());
            }
        } finally {
            fis.close();
            br.close();
        }
        return result;
    }
    /**
     * 在后台线程中把记录上传到服务器
     * 
     * <pre>
     * 步骤：
     * 1上传非当前日期的记录文件
     * 2重新上传之前上传失败的error_文件
     * 上传失败的数据块保存到新的error_文件
     * </pre>
     * */
    public static void uploadActions(final Context context) {
        // 执行上传操作
        final String today = getFileName();
        // First task: uploads the date-named files other than today's.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                Context context = params[0];

                File[] files = context.getFilesDir().listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // 不是文件夹、不是当前日期，也不是error_文件（由下一个任务上传）
                        return !pathname.isDirectory() && !today.equals(pathname.getName()) && !pathname.getName().startsWith("error_");
                    }
                });
                for (File file : files) {
                    try {
                        ArrayList<String> errorData = new ArrayList<String>();//上传失败的数据块
                        // If reading throws, the catch below skips deleteFile, so the file stays
                        // and is tried again on a later call.
                        ArrayList<String> result = read(context, file.getName());//一个文件读取到的数据块
                        for (String content : result) {
                            // Each chunk is sent on its own and only the failing ones are kept, so
                            // a partly successful file is not resent in full.
                            if (!SrvOperate.uploadActions(context, "<m>" + content + "</m>")) {
                                errorData.add(content);//上传失败将保存在error文件中
                            }
                        }

                        context.deleteFile(file.getName());
                        wirteActionError(context, errorData);
                    } catch (Exception e) {
                        // The exception is printed and the loop goes on with the next file.
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute(context);
        
        // Second task: resends error_ files with the same read, send, delete and rewrite steps, so
        // chunks that fail again move to a new error_ file.
        new AsyncTask<Context, Void, Void>() {
            @Override
            protected Void doInBackground(Context... params) {
                Context context = params[0];

                File[] files = context.getFilesDir().listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // 是文件并且命名是错误格式
                        return pathname.isFile() && pathname.getName().startsWith("error_");
                    }
                });
                for (File file : files) {
                    try {
                        ArrayList<String> errorData = new ArrayList<String>();
                        ArrayList<String> result = readError(context, file.getName());
                        for (String content : result) {
                            if (!SrvOperate.uploadActions(context, "<m>" + content + "</m>")) {
                                errorData.add(content);
                            }
                        }

                        context.deleteFile(file.getName());
                        wirteActionError(context, errorData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute(context);
    }
}
