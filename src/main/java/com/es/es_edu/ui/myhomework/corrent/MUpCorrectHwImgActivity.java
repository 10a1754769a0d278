/*
 * Uploads the images whose paths arrive in the intent to an upload server over a raw socket, then
 * records each uploaded file as a homework correction through a web service. onCreate builds one
 * MtpFileEntity row per path and calls getUpLoadPort; a numeric port reply posts START_UPlOAD, and
 * the handler then runs SingleThread. Worker uploads report byte counts back as handler messages.
 * On the main thread the handler updates rows through publishProgress and starts a
 * SaveNoticeDBTask for each finished file. Once saves for all files have returned, the activity
 * reopens TchCorrentHwActivity, whose static guestImgList it clears on creation and appends each
 * successful save to.
 */
package com.es.es_edu.ui.myhomework.corrent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.es.es_edu.adapter.MtpUpImgAdapter;
import com.es.es_edu.db.GetUserInfo;
import com.es.es_edu.entity.MtpFileEntity;
import com.es.es_edu.entity.Test_Entity;
import com.es.es_edu.tools.CreateLoginInfo;
import com.es.es_edu.tools.DataProccess;
import com.es.es_edu.tools.checktelnumber.CheckTelNumber;
import com.es.es_edu.tools.imagetool.ImgCompressTools;
import com.es.es_edu.tools.uploadtools.StreamTool;
import com.es.es_edu.tools.uploadtools.URLTools;
import com.es.es_edu.tools.uploadtools.UploadLogService;
import com.es.es_edu.ui.R;
import com.es.es_edu.utils.ExitApplication;
import com.es.es_edu.utils.NetUtils;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * <b>功能描述：</b> 上传本地图片作答<br />
 */
public class MUpCorrectHwImgActivity extends Activity 
{
	//开始上传
	public static final int START_UPlOAD = 10;
	
	public static final int RESULT_CODE = 20;
	
	//服务器出错
	private static final int SERVER_ERROR = 30;
	
	//上传进度
	private static final int IS_UPLOADING = 40;
	
	//上传服务器出错
	private static final int UPlOAD_SERVER_ERROR = 50;
		
	//文件不存在
	private static final int FILE_NOT_EXIST = 70;
	
	//文件超出网盘剩余容量
	private static final int FILE_RATHER_THEN = 80;
	
	/**
	 * Filled only from a numeric reply in getUpLoadPort, and set before START_UPlOAD is sent, so
	 * the socket code in SingleThread always sees it assigned.
	 */
	private int UPloadServerPort;
	
	/**
	 * Keeps a server id per file: saved when the server hands out a new id, sent back as sourceid
	 * on a later attempt, deleted once the whole file is sent.
	 */
	private UploadLogService logService = null;
	
	/**
	 * Sent as classid in every upload header and as classID in every correction save.
	 */
	private String myClassID = "answer";
	
	private String typeTag = "nd";
	
	/**
	 * The list belongs to this instance and is filled in onCreate.
	 */
	private List<MtpFileEntity> mTasks = null;
	
	private GetUserInfo userInfo = null;
	
	/**
	 * Starts true and turns false once the last file is queued or reported; finish() reads it to
	 * choose between moving the task to the back and returning to the correcting screen.
	 */
	private boolean BackState = true;
	
	private Button btnBack;
	
	private ListView mListView;
	
	/**
	 * Only the most recently started save is referenced; earlier saves keep running on their own.
	 */
	private SaveNoticeDBTask saveNoticeTask = null;
	
	private MtpUpImgAdapter adapter = null;
	
	/**
	 * A single worker thread, so uploads run in list order with one socket open at a time.
	 */
	private ExecutorService singleThread = null;
	
	/**
	 * Stays 0 until the completion message for the last index arrives; with savedCount it decides
	 * the final navigation. Example: with 3 files it becomes 2 when index 2 completes.
	 */
	private int lastIndex = 0;
	
	/**
	 * Counts every returned save, failed or not, so the last-file check can still be reached.
	 */
	private int savedCount = 0;
	
	private String studentId = "";
	
	private String homeworkId = "";
	
	private List<String> testList = null;
	
	/**
	 * Created on the main thread, so every message, counter change and view update below runs
	 * there even though uploads post from the worker thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() 
        {
	    	@Override
	    	public boolean handleMessage(Message msg) 
	    	{
	    		switch (msg.what) 
	    		{
					case START_UPlOAD:
						SingleThread(); //本地队列上传
						break;
				        case IS_UPLOADING:
				        	// Percentage from bytes sent over file size, e.g. 3072 of 10240 bytes
				        	// gives 0.3 and then 30.
				        	long length = msg.getData().getLong("size");
					        long file_length = msg.getData().getLong("file_length");
					        float num = (float)length/file_length;
					        int result = (int)(num*100);
					        Log.i("QQQQ", "已完成： "+result+" %");
						int position = msg.getData().getInt("position");
						String file_name = msg.getData().getString("file_name");
						String file_path = msg.getData().getString("file_path");
						publishProgress(position,result);
						// Each fully sent file yields exactly one message with equal sizes: either
						// the final chunk or the early message sent when the server already holds
						// the whole file.
						if(length == file_length)
						{
						    //若已完成则添加到数据库进行保存
						    Log.i("QQQQ", "-----------等待数据保存---------");
						    saveNoticeTask = new SaveNoticeDBTask(file_name,file_path);
						    saveNoticeTask.execute();
						    // lastIndex records the last index so SaveNoticeDBTask can tell when the
						    // save for the final file returns.
						    if(position == mTasks.size()-1)
						    {
						        BackState = false;
						        lastIndex = position;
						        Log.i("QQQQ", "---------position:"+position+" --队列上传完成---------");
						    }
						}
						// Also set by any progress message for the last row, even before it
						// finishes.
						if(position  == mTasks.size()-1)
						{
						    BackState = false;
						}
						break;
					case SERVER_ERROR:
					    // Back is disabled while uploading, so errors re-enable it to let the user
					    // leave.
					    btnBack.setEnabled(true);
					    Toast.makeText(MUpCorrectHwImgActivity.this, "服务器错误！请与管理员联系!", Toast.LENGTH_SHORT).show();
					    break;
					case UPlOAD_SERVER_ERROR:
					    btnBack.setEnabled(true);
					    Toast.makeText(MUpCorrectHwImgActivity.this, "上传服务器错误！请与管理员联系!", Toast.LENGTH_SHORT).show();
					    break;
					case FILE_NOT_EXIST:
					    Toast.makeText(MUpCorrectHwImgActivity.this, "所选文件不存在！", Toast.LENGTH_SHORT).show();
					    break;
					case FILE_RATHER_THEN:
					    Toast.makeText(MUpCorrectHwImgActivity.this, "所选文件超出网盘剩余容量，请重新选择或删除其他文件！", Toast.LENGTH_SHORT).show();
					    break;
					default:
						break;
				}
				return false;
			}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_mup_correct_hw_img);
	    ExitApplication.getInstance().addActivity(this);
	    
	    //清空list
	    TchCorrentHwActivity.guestImgList.clear();
	    testList = new ArrayList<String>();
	    homeworkId = getIntent().getStringExtra("homeworkId");
	    studentId = getIntent().getStringExtra("studentId");
	    testList  = getIntent().getStringArrayListExtra("img_path");
	    userInfo = new GetUserInfo(this);
	    
	    logService = new UploadLogService(this);
	    btnBack = (Button) this.findViewById(R.id.btnBack);
	    mListView = (ListView) this.findViewById(R.id.listView);
	    mTasks = new ArrayList<MtpFileEntity>();
	    if(testList.size()>0)
	    {
	    	for(int i=0;i<testList.size();i++)
	    	{
	    		String temp_path = testList.get(i).toString();
	    		// Used when the path has no slash; otherwise "/sdcard/a.jpg" becomes "a.jpg".
	    		String file_name = "UnTitle - 1";
	    		if(temp_path.indexOf("/")!=-1)
				{
				    file_name = temp_path.substring(temp_path.lastIndexOf("/")+1, temp_path.length());
				}
	    		mTasks.add(new MtpFileEntity(file_name, true, 0,new File(temp_path)));
	    	}
	    }
	    adapter = new MtpUpImgAdapter(this, mTasks);
		mListView.setAdapter(adapter);
		//返回事件
		btnBack.setOnClickListener(new View.OnClickListener()
    		{
			@Override
			public void onClick(View v) 
			{
			    finishThisActivity();
			}
    	});
		// Stays disabled until an upload or port error turns it back on.
		btnBack.setEnabled(false);
	    // Nothing uploads until this request returns a port.
	    getUpLoadPort();
	}
	
	/**获取空间的上传服务器端口
     * <p>Title: getUpLoadPort</p> <br />
     */
    private void getUpLoadPort() 
    {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() 
        {
            @Override
            protected String doInBackground(String... params) 
            {
                // Left empty on any exception, which onPostExecute reports as UPlOAD_SERVER_ERROR.
                String result = "";
                try 
                {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MUpCorrectHwImgActivity.this));
                    // 获取数据，请求WebService接口，处理返回的结果
                    String classifyName = "Children";
                    String action = "GetUpLoadPort";
                    String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyNetDisk/MyNetDisk.ashx";
                    result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
                            classifyName);
                } catch (Exception ex) 
                {
                    ex.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) 
            {
                super.onPostExecute(result);
                try 
                {
                    if (!TextUtils.isEmpty(result)) 
                    {
                        String s = result.toString().trim();
                        // 如果返回端口号，继续执行
                        if (CheckTelNumber.isNumeric(s)) 
                        {
                            UPloadServerPort = Integer.parseInt(s);
                            handler.sendEmptyMessage(START_UPlOAD);
                        } else 
                        {
                            handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);
                        }
                    } else 
                    {
                        handler.sendEmptyMessage(UPlOAD_SERVER_ERROR);
                    }
                } catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }
	/**本地上传队列上传
	 * <p>Title: SingleThread</p> <br />
	 */
	public void SingleThread()
	{
		// A fresh executor is created on each call and shut down at the end of this loop.
		singleThread  = Executors.newSingleThreadExecutor();
		for(int i=0;i<mTasks.size();i++)
		{
		    final int index = i;
		    final File file_source = mTasks.get(i).getFile();
		    // Preparation runs on the main thread while the loop queues tasks; the worker may
		    // start sending the first file before later files are prepared. The upload sends this
		    // produced file, not the source file.
		    final File comFile = ImgCompressTools.scal(file_source.getAbsolutePath(), ImgCompressTools.compressDir);
		    singleThread.execute(new Runnable()
		    {
				
				@Override
				public void run() 
				{
				    Socket socket = null;
				    RandomAccessFile fileOutStream = null;
				    try 
				    {
				        long file_length = comFile.length();
				        //上传的服务器上的名称
				        String fileName = URLTools.CreateNewName(comFile.getName());
				        String souceid = logService.getBindId(comFile);
				        // One header line of semicolon-separated key=value pairs ending in CRLF;
				        // the name is URL-encoded and sourceid is empty when no id is recorded.
				        String head = "Content-Length=" + file_length + ";filename="+ URLTools.enCodeURL(comFile.getName())
				        +";classid="+myClassID+";newname="+fileName+";sourceid="+(souceid==null?"":souceid)+";typetag="+typeTag+"\r\n";
	
				        socket = new Socket(userInfo.getIPAddress(),UPloadServerPort);
				        OutputStream outStream = socket.getOutputStream();
				        outStream.write(head.getBytes());
					
				        PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
					
				        // The reply line is split on semicolons: the text after '=' in the first
				        // part is the server's id, in the second the byte offset the server
				        // already holds.
				        String response = StreamTool.readLine(inStream);
				        String[] items = response.split(";");
					
				        String responseid = items[0].substring(items[0].indexOf("=")+ 1);
				        String position = items[1].substring(items[1].indexOf("=") + 1);
	
				        if (souceid == null) 
				        {
				            // Only new files get recorded, so a later attempt on the same file
				            // resends the same id.
				            logService.save(responseid, comFile);
				        }
	
				        fileOutStream = new RandomAccessFile(comFile, "r");
				        // Resumes at the server's offset; for a 10000-byte file at position 4096
				        // the loop sends the remaining 5904 bytes.
				        fileOutStream.seek(Integer.valueOf(position));
				        byte[] buffer = new byte[1024];
				        int len = -1;
				        long length = Integer.valueOf(position);
				        // When the server already has every byte the read loop sends nothing, so
				        // this message is the only completion signal for that file.
				        if (length == comFile.length()) {
				        	Message doneMsg = new Message();
				        	doneMsg.getData().putLong("size", length);
				        	doneMsg.getData().putInt("position", index);
				        	doneMsg.getData().putLong("file_length", comFile.length());
				        	doneMsg.getData().putString("file_name", fileName);
				        	doneMsg.getData().putString("file_path", comFile.getAbsolutePath());
				        	doneMsg.what = IS_UPLOADING;
				        	handler.sendMessage(doneMsg);
				        }
				        // Every chunk of up to 1024 bytes posts a message carrying the running
				        // total, the row index, the file size and the names needed for saving.
				        while ((len = fileOutStream.read(buffer)) != -1) 
				        {
				            outStream.write(buffer, 0, len);
				            length += len;
				            Message msg = new Message();
				            //上传了多少
				            msg.getData().putLong("size", length);
				            // 队列中的第几个元素，上传完毕后改变此元素的状态
				            msg.getData().putInt("position", index);
				            //文件的大小
				            msg.getData().putLong("file_length", comFile.length());
				            msg.getData().putString("file_name", fileName);
				            msg.getData().putString("file_path", comFile.getAbsolutePath());
				            msg.what = IS_UPLOADING;
				            handler.sendMessage(msg);
				        }
				        fileOutStream.close();
				        outStream.close();
				        inStream.close();
				        socket.close();
				        // The record is removed only after a complete send, so a partial upload
				        // can resume with the same sourceid.
				        if (length == comFile.length()) 
				        {
				            logService.delete(comFile);
				        }
				    } catch (Exception e) 
				    {
				    	//后台出错
					    handler.sendEmptyMessage(SERVER_ERROR);
					    Log.i("UpLoadTAG", String.valueOf(e.getMessage()));
					    e.printStackTrace();
				    } finally {
				    	try { if(fileOutStream!=null) fileOutStream.close(); } catch (Exception ex) { }
				    	try { if(socket!=null) socket.close(); } catch (Exception ex) { }
				    }
				}
		    });
		    // Set as soon as the last task is queued, before any upload has finished.
		    if(i==mTasks.size()-1)
		    {
		    	BackState = false;
		    }
		}
		// Queued uploads still run, but no new ones are accepted.
		singleThread.shutdown();
	}
	/**
	 * Description：刷新进度
	 * @param positionInAdapter
	 * @param progress
	 */
	public void publishProgress(int positionInAdapter,int progress) 
	{
		// Stored on the entity first, so the value is kept even when the row is off screen.
		mTasks.get(positionInAdapter).setProgress(progress);
		// 若用户不可见，不更新progress条
		if (positionInAdapter < mListView.getFirstVisiblePosition()
				|| positionInAdapter > mListView.getLastVisiblePosition()) 
		{
		    return;
		}
		// 可见元素中的第几个
		int positionInListView = positionInAdapter - mListView.getFirstVisiblePosition();
		ProgressBar item = (ProgressBar) mListView.getChildAt(positionInListView).findViewById(R.id.item_progress);
		TextView tvPercent = (TextView)mListView.getChildAt(positionInListView).findViewById(R.id.item_tv_pro);
		item.setProgress(progress);
		// Zero or less shows the waiting text instead of a percentage.
		if (progress <= 0) 
		{
			//更改上传状态
			tvPercent.setText("等待上传...");
		}else
		{
			//更改上传进度
			tvPercent.setText("已完成： "+progress+" %");
		}
	}

	@Override
	protected void onDestroy() 
	{
		if(singleThread != null)
		{
			if(!singleThread.isShutdown())
			{
			    // shutdownNow drops queued uploads and interrupts the running one.
			    singleThread.shutdownNow();
			    singleThread.shutdown();
			}
			singleThread = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() 
	{
		// When false, the task moves to the back so the activity stays alive and uploads continue;
		// when true, it navigates back to the correcting screen.
		if(!BackState)
        {
            setBackTask(false);
        }else
        {
            setBackTask(true);
        }
		super.finish();
	}
	/**
	 * Description：后台还是关闭
	 * @param isRealFinished
	 */
    private void setBackTask(boolean isRealFinished)
    {
        if (!isRealFinished)
        {
            moveTaskToBack(true);
        } else
        {
            finishThisActivity();
        }
    }
    private void finishThisActivity()
    {
            // Passes back the same homework and student ids received in onCreate.
            Intent intent = new Intent(this, TchCorrentHwActivity.class);
            intent.putExtra("homeworkId", homeworkId);
            intent.putExtra("studentId", studentId);
            startActivity(intent);
            // Calls the superclass finish directly, which skips the BackState check in the
            // override and avoids calling it again.
            super.finish();
    }
	/**上传完成后提交批改信息到服务器，更新界面
	 */
	private class SaveNoticeDBTask extends AsyncTask<String, Integer, String> 
	{
	    private String mFileName;
	    private String filePath;
	    private String tempId;
	    public SaveNoticeDBTask(String name,String path) 
	    {
	        mFileName = name;
	        filePath = path;
	        // One id per save, sent as contentId and also stored in the list entry, so the entry
	        // matches the server record.
	        tempId = DataProccess.createNewID();
	    }

	    @Override
	    protected String doInBackground(String... params) 
	    {
	        String result = "";
	        try 
	        {
	            JSONObject ClientKey = new JSONObject();
	            ClientKey.put("tokenKey", CreateLoginInfo.GetTokenKey(MUpCorrectHwImgActivity.this));
	            ClientKey.put("userId", userInfo.getId());
	            ClientKey.put("studentId", studentId);
	            ClientKey.put("contentId", tempId);
	            ClientKey.put("homeWorkId", homeworkId);
	            ClientKey.put("userAnswer", "");
	            ClientKey.put("type", "2");
	            ClientKey.put("duration", "");
	            ClientKey.put("fileName", mFileName);
	            ClientKey.put("classID", myClassID);
	            ClientKey.put("isRight", "");
	            ClientKey.put("score", "");
	
	            // 获取数据，请求WebService接口，处理返回的结果
	            String classifyName = "Children";
	            String action = "correntHomeWork";
	            String requestUrl = userInfo.getServerBaseURL() + "/ESEduMobileURL/MyHomework/CorrentHomework.ashx";
	            result = NetUtils.PostDataToServer(requestUrl, action, ClientKey,
	                    classifyName);

	        } catch (Exception ex) 
	        {
	            ex.printStackTrace();
	        }
	        return result;
	    }

	    @Override
	    protected void onPostExecute(String result) 
	    {
	        super.onPostExecute(result);
	        try
	        {
	            if (!TextUtils.isEmpty(result)) 
                {
                    // Only an exact "success" reply adds the image to the shared list.
                    if (result.equals("success")) 
                    {
                        TchCorrentHwActivity.guestImgList.add(new Test_Entity(tempId, filePath));
                    } 
                }
                // An empty reply, including one left empty by an exception in doInBackground,
                // counts as a failure here.
                if (TextUtils.isEmpty(result) || !result.equals("success"))
                {
                    Toast.makeText(MUpCorrectHwImgActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
                }
                // Counted whether or not the save succeeded, so failed saves don't block
                // navigation.
                savedCount++;
                // Navigation back waits until the save for every file has returned.
                if (lastIndex == mTasks.size() - 1 && savedCount == mTasks.size()) 
                {
                    // 当队列中所有文件上传完毕后后退
                    finishThisActivity();
                }

	        } catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	    }
	}
}
