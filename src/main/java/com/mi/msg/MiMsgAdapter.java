/*
 * Connects a messaging SDK's chat, voice-recording and voice-conference features to native code.
 * The public AndroidThunkJava_ methods drive MsgSdkManager, and three listener objects pass the
 * SDK's callbacks to the declared native methods. CreateMiMsg must run first: it builds the
 * manager, registers the audio and conference listeners and calls nativeSetGlobalMiMsg. Login then
 * starts with AndroidThunkJava_MiMsgInitSDK, whose message listener sets the isLogin flag that
 * gates sending and recording. Mic and speaker choices are kept in two flags so that ResetVoip can
 * apply them again when the user's own join is reported and on resume, while onStop silences audio
 * without touching those flags.
 */
package com.mi.msg;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.evrivel.ue4.Logger;
import com.mi.mimsgsdk.AudioRecordListener;
import com.mi.mimsgsdk.IMXMsgCallback;
import com.mi.mimsgsdk.MsgSdkManager;
import com.mi.mimsgsdk.callback.UploadImageCallback;
import com.mi.mimsgsdk.message.AudioBody;
import com.mi.mimsgsdk.message.MiMsgBody;
import com.mi.mimsgsdk.message.TextBody;
import com.mi.mimsgsdk.service.aidl.MiMessage;
import com.mi.mimsgsdk.service.aidl.RetValue;
import com.mi.mimsgsdk.video.VideoBody;
import com.mi.mimsgsdk.voip.MiEngineCallback;
import com.mi.mimsgsdk.voip.Speaker;
import com.mi.mimsgsdk.voip.VolumeBean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiMsgAdapter
{
	public	static final int CHANNEL_USER = 1; // 发送给用户的消息
	public	static final int CHANNEL_ROOM = 2; // 发送给群的消息
	public	static final int CHANNEL_GROUP = 3; // 发送给组的消息
	
	/**
	 * Body type codes are compared with MiMessage.bodyType; a type other than text or audio, such
	 * as custom (0), reaches the native side with an empty body string and no content bytes.
	 */
	public	static final int BODY_TYPE_CUSTOM = 0;
	public	static final int BODY_TYPE_TEXT = 1;
	public	static final int BODY_TYPE_AUDIO = 2;


	/**
	 * Static logger, used by the static helpers and by onResume and onStop.
	 */
	public static Logger logger = new Logger( "MiMsg" );
	/**
	 * Single shared instance that every static helper works on; onDestroy replaces it, so callers
	 * must not keep an older reference.
	 */
	public static MiMsgAdapter miMsgAdapter = new MiMsgAdapter();
	/**
	 * Null until CreateMiMsg runs and again after onDestroy; most instance methods dereference it
	 * without a null check.
	 */
	private MsgSdkManager msgSdkManager;

	/**
	 * 6 * 1000 = 6000, passed as the timeout to every text and audio send below.
	 */
	private int TIME_OUT = 6 * 1000;
	/**
	 * Seeded with the current time in whole seconds when the instance is built.
	 */
	private int msgId = (int) (System.currentTimeMillis() / 1000);
	private boolean isLogin;              //聊天sdk是否登录成功
	private String loginGuid;  //当前登录用户ID

	public	static final int APP_ID = 100000002;
	/**
	 * Set only when the SDK reports the logged-in user's own join and cleared when that user
	 * leaves; ResetVoip does nothing while it is false.
	 */
	private boolean isJoinConference = false;

	/**
	 * The wanted mic state, kept apart from the SDK so that ResetVoip can apply it again after a
	 * join or resume.
	 */
	private boolean enableVoipMic;
	/**
	 * The wanted playback state, paired with enableVoipMic; the four mic and audio thunks below
	 * set both flags together.
	 */
	private boolean enableVoipAudio;

	/**
	 * Empty until CreateMiMsg runs; AndroidThunkJava_UploadLogs builds its log path from it.
	 */
	public String UsePackageName = "";

	/**
	 * Must run before any instance method, since those need msgSdkManager.
	 */
	public static void CreateMiMsg( Activity activity )
	{
		try
		{
			// The application context is used, not the Activity, so the manager does not hold the
			// Activity itself.
			miMsgAdapter.msgSdkManager = new MsgSdkManager( activity.getApplicationContext() );
				
			miMsgAdapter.UsePackageName = activity.getPackageName();
			
			// The listener fields are instance fields, so each instance built here or in onDestroy
			// registers its own listeners.
			miMsgAdapter.msgSdkManager.audioMsgSdkInit( activity.getApplicationContext(),
														miMsgAdapter.audioManagerListener );	// 初始化音频数据管理

			miMsgAdapter.msgSdkManager.voipMsgSdkInit( miMsgAdapter.mEngineCallback, activity.getApplicationContext() );

			// The native side is called only after the SDK parts are set up; if any earlier step
			// throws, this call is skipped.
			miMsgAdapter.nativeSetGlobalMiMsg();
			Log.d( "UE4", "[MiMsgAdapter]CreateMiMsg" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			Log.d( "UE4", "[MiMsgAdapter]CreateMiMsg error" );
			Log.d( "UE4", "[Java][MiMsg]CreateMiMsg catch error: " + e.getMessage() );
		}
		catch ( Error e )
		{
			// Errors are caught as well as Exceptions, so an UnsatisfiedLinkError from an unbound
			// native method is logged rather than propagated.
			e.printStackTrace();
			Log.d( "UE4", "[MiMsgAdapter]CreateMiMsg error" );
		}
	}

	/**
	 * Starts the SDK login; the result comes back later through mMessageListener's onInitResult
	 * and onConnectionStateChanged.
	 */
	private void InitMiMsgSDK(
			final String fgUid, final String fpSkey, final String fappId, final String fb2Token,
			final String fpId )
	{
		// Stored before the login starts, so every outgoing message's sender and the self-join
		// check in onUserJoin use this id.
		loginGuid = fgUid;
		StringBuffer paramBuffer = new StringBuffer();
		paramBuffer.append( "uid:" ).append( fgUid ).append( ", " );
		// The two secret parameters are masked as *** so they never reach the log.
		paramBuffer.append( "pSkey:" ).append( "***" ).append( ", " );
		paramBuffer.append( "appId:" ).append( fappId ).append( ", " );
		paramBuffer.append( "b2Token:" ).append( "***" ).append( ", " );
		paramBuffer.append( "pId:" ).append( fpId );

		Log.d( "UE4", "[MiMsgAdapter]InitMiMsgSDK with param:" + paramBuffer.toString() );
		// The SDK init runs on a background thread; this method returns before the login finishes.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground( Void... params )
			{
				Log.d( "UE4", "[MiMsgAdapter]..doInBackground" );
				MiMsgAdapter.this.msgSdkManager.init(
						fgUid, fpSkey, fappId, fb2Token, fpId, MiMsgAdapter.this.mMessageListener );
				return null;
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
		}.execute( null, null, null );
	}

	/**
	 * Conference callbacks from the SDK, passed to the native side.
	 */
	MiEngineCallback mEngineCallback
			= new MiEngineCallback() {
		@Override
		public void onJoinRes( Message message )
		{
			Log.d( "UE4", "[Java][MiMsg]onJoinConferenceRes: " + message.obj );
			// The message object is turned into text with String.valueOf, so a null obj arrives as
			// "null".
			nativeOnJoinConferenceRes( String.valueOf( message.obj ) );
		}

		@Override
		public void onAudioRouteChanged( int route ) //通话过程中，音频路由切换
		{
			Log.d( "UE4", String.format( "[Java][MiMsg]onAudioRouteChanged: %d", route ) );
		}

		@Override
		public void onJoinConferenceFailed( RetValue retValue ){
			Log.d( "UE4", String.format( "[Java][MiMsg]onJoinConferenceFailed: %d %s", retValue.retCode, retValue.retMsg ) );
			nativeOnJoinConferenceFailed( retValue.retCode, retValue.retMsg );
		}

		@Override
		public void onSpeakers( List<Speaker> speakers ) //开始通话，获取说话人列表
		{
			// The begin and end calls bracket one batch of speakers; an empty list still sends
			// begin then end with nothing between them.
			nativeOnBeginSpeakers();
			for ( int i = 0; i < speakers.size(); ++i )
			{
				Speaker speaker
						= speakers.get( i );
				nativeOnSpeakers(
						speaker.getSpeakerUid(), speaker.getVolume() );
			}
			nativeOnEndSpeakers();
		}

		@Override
		public void onUserJoin( String uid )
		{
			Log.d( "UE4", "[Java][MiMsg]onUserJoin:" + uid );
			// Only the logged-in user's own join marks the conference as joined and applies the
			// stored mic and audio choices.
			if ( uid.equals( loginGuid ) )
			{
				isJoinConference = true;
				ResetVoip();
				// Reports success through the same native callback used by onJoinRes, so the
				// native side gets a join result from either path.
				nativeOnJoinConferenceRes( "success" );
			}

			// Every joining user, including this one, is also passed on to nativeOnUserJoin.
			nativeOnUserJoin( uid );
		}

		@Override
		public void onUserLeave( String uid )
		{
			// Only the own user's leave clears the flag; no native callback is made for any leave.
			if ( uid.equals( loginGuid ) )
			{
				isJoinConference = false;
			}

			Log.d( "UE4", "[Java][MiMsg]onUserLeave:" + uid );
		}

		@Override
		public void onUserMute( String fgUid, boolean fEnableVoip )
		{
		}

		@Override
		public void onWriteLog( Message message )
		{
			Log.d( "UE4", "[JAVA] onWriteLog:" + message.obj );
		}
	};

		/**
		 * Recording and playback callbacks, each forwarded to its matching native method.
		 */
		AudioRecordListener audioManagerListener = new AudioRecordListener()
	{
		// 录制开始回调
		public void onRecordStart()
		{
			Log.d( "UE4", "[JAVA] onRecordStart" );
			nativeOnRecordStart();
		}

		// 录制结束，未完成处理
		public void onEndingRecord()
		{
			Log.d( "UE4", "[JAVA] onEndingRecord" );
			nativeOnEndingRecord();
		}

		// 录制声音大小
		public void onRmsChanged( int rms )
		{
			// Not logged, since it may fire often while recording.
			nativeOnRmsChanged( rms );
		}

		// 录制完成，返回音频本地路径和长度
		public void onRecordFinished( String localPath, long length )
		{
			Log.d( "UE4", "[JAVA] onRecordFinished: localPath =" + localPath + " length = " + Long.toString(length) );
			// The local file path and length are forwarded; a later
			// AndroidThunkJava_MiMsgSendAudioMessage takes this path as its localPath.
			nativeOnRecordFinished( localPath, length );
		}

		// 录制失败回调
		public void onRecordFailed()
		{
			Log.d( "UE4", "[JAVA] onRecordFailed" );
			nativeOnRecordFailed();
		}

		// 语音初始化成功回调
		public void onRecordInitializationSucceed()
		{
			Log.d( "UE4", "[JAVA] onRecordInitializationSucceed" );
			nativeOnRecordInitializationSucceed();
		}

		// 语音初始化失败回调
		public void onRecordInitializationFailed()
		{
			Log.d( "UE4", "[JAVA] onRecordInitializationFailed" );
			nativeOnRecordInitializationFailed();
		}

		// 语音初始化被终止回调
		public void onRecordInitializationCancelled()
		{
			Log.d( "UE4", "[JAVA] onRecordInitializationCancelled" );
			nativeOnRecordInitializationCancelled();
		}

		// 录音播放开始回调
		public void onPlayBegin( String path )
		{
			Log.d( "UE4", "[JAVA] onPlayBegin" );
			nativeOnPlayBegin( path );
		}

		// 录音播放结束回调
		public void onPlayEnd( String audioPath, boolean completed )
		{
			Log.d( "UE4", "[JAVA] onPlayEnd" );
			nativeOnPlayEnd( audioPath, completed );
		}

		// 音频编码器初始化失败回调
		public void onAudioCoderInitializationFailed()
		{
			Log.d( "UE4", "[JAVA] onAudioCoderInitializationFailed" );
		}
	};

	/**
	 * Callbacks for login, connection, sending, receiving and log upload.
	 */
	private IMXMsgCallback mMessageListener = new IMXMsgCallback()
	{
		public void onDownloadMediaFileResponse(
				int requestId, RetValue retValue )
		{
		}

		@Override
		public void onConnectionStateChanged( final int state )
		{
			Log.d( "UE4", "onConnectionStateChanged: arg0 =" + Integer.toString( state ) );
			// Only state 4 counts as logged in; any other state clears isLogin, which blocks
			// sending and recording until 4 is reported again.
			isLogin = ( state == 4 );
			nativeOnConnectionStateChanged( state );
		}

		@Override
		public void onDataSendResponse(
				int channel, RetValue retValue, MiMessage message )
		{
			// Runs after a send, carrying the SDK's return code for the message whose msgId the
			// caller chose.
			Log.d( "[Java][MiMsg][DEBUG]", "onDataSendResponse" );
			try
			{
				if ( message != null )
				{
					StringBuffer paramBuffer = new StringBuffer();
					paramBuffer.append( "msgId:" ).append( message.msgId ).append( ", " );
					paramBuffer.append( "msgSeq:" ).append( message.msgSeq ).append( ", " );
					paramBuffer.append( "sendTime:" ).append( message.sendTime ).append( ", " );
					paramBuffer.append( "from:" ).append( message.from ).append( ", " );
					paramBuffer.append( "to:" ).append( message.to ).append( ", " );

					// Only audio bodies get their URL and length written to this debug line.
					if ( message.bodyType == MiMsgAdapter.BODY_TYPE_AUDIO )
					{
						paramBuffer.append( "bodyType" ).append( "BODY_TYPE_AUDIO" ).append( "." );

						AudioBody miAudioBody = ( AudioBody ) message.body;
						paramBuffer.append( "body:{" );
						paramBuffer.append( "url:" ).append( miAudioBody.getUrl() ).append( ", " );
						paramBuffer.append( "length:" ).append( miAudioBody.getLength() ).append( "" );
						paramBuffer.append( "}" ).append( ", " );
					}
					else
					{
						paramBuffer.append( "bodyType" ).append( message.bodyType ).append( "." );
					}
					Log.d( "[Java][MiMsg][DEBUG]", "params MiMessage:" + paramBuffer.toString() );
				}
				// The native callback needs both values; if either is null, only the debug line
				// above is written.
				if ( retValue != null && message != null )
				{
					Log.d( "UE4", "[Java][MiMsg]onDataSendResponse: RetValue:" + retValue.retCode + " " + retValue.retMsg );

					// Text bodies report their text and audio bodies their URL; any other body
					// type reports an empty string.
					String msgBody = "";

					switch ( message.bodyType )
					{
						case MiMsgAdapter.BODY_TYPE_TEXT:
						{
							TextBody localMiTextBody = ( TextBody ) message.body;
							if ( localMiTextBody != null )
							{
								msgBody = localMiTextBody.getText();
								localMiTextBody.getContent();
							}
						}
						break;
						case MiMsgAdapter.BODY_TYPE_AUDIO:
						{
							AudioBody localMiAudioBody = ( AudioBody ) message.body;
							if ( localMiAudioBody != null )
							{
								msgBody = localMiAudioBody.getUrl();
								localMiAudioBody.getContent();
							}
						}
						break;
					}
					// The msgId is the one passed to the send thunk, so the native side can match
					// this result to its request.
					nativeOnDataSendResponse( retValue.retCode, message.bodyType, message.msgId, msgBody );
				}
			}
			catch ( Exception e )
			{
				Log.d( "UE4", "[Java][MiMsg]onDataSendResponse catch error: " + e.getMessage() );
			}
		}

		@Override
		public void onInitResult( RetValue retValue )
		{
			Log.d( "UE4", "[JAVA]onInitResult: arg0.retCode= " + Integer.toString( retValue.retCode ) );
			// Forwards the login result, which is the outcome of the background init started in
			// InitMiMsgSDK.
			nativeOnInitResult( retValue.retCode, retValue.retMsg );
		}

		@Override
		public boolean onReceiveMessage( int channel, MiMessage message )
		{
			Log.d( "UE4", "[JAVA]onReceiveMessage" );
			try
			{
				String msgBody = "";
				int msgLength = 0;
				byte[] msgContent = null;
				if ( message != null )
				{
					switch ( message.bodyType )
					{
						case MiMsgAdapter.BODY_TYPE_TEXT:
						{
							TextBody localMiTextBody = ( TextBody ) message.body;
							if ( localMiTextBody != null )
							{
								msgBody = localMiTextBody.getText();
								msgContent = localMiTextBody.getContent();
							}
						}
						break;
						case MiMsgAdapter.BODY_TYPE_AUDIO:
						{
							AudioBody localMiAudioBody = ( AudioBody ) message.body;
							if ( localMiAudioBody != null )
							{
								msgBody = localMiAudioBody.getUrl();
								msgContent = localMiAudioBody.getContent();
								// The audio length is a long narrowed to int; it stays 0 for text
								// and other bodies.
								msgLength = (int) localMiAudioBody.getLength();
							}
						}
						break;
						default:
							break;
					}
					Log.d( "UE4", "[Java][MiMsg][DEBUG]"
							+ "Receive message from: " + message.from
							+ " to: " + message.to
							+ " message: " + msgBody );
					nativeOnReceiveMessage(
							channel,
							message.msgId,
							message.msgSeq,
							message.sendTime,
							message.from,
							message.to,
							msgBody,
							msgLength,
							message.bodyType,
							msgContent );
				}
			}
			catch ( Exception e )
			{
				Log.d( "UE4", "[Java][MiMsg]Receive message catch error: " + e.getMessage() );
			}
			// Always returns false, whatever the message.
			return false;
		}

		@Override
		public boolean onReceiveOldGroupMessage(
				String fRequestId, List<MiMessage> messages )
		{
			// History from groups is accepted and dropped without reaching the native side.
			return true;
		}

		@Override
		public boolean onReceiveOldUserMessage( List<MiMessage> messages )
		{
			Log.d( "UE4", "[Java][MiMsg]Receive old user message: " + messages.size() );

			// Each past message goes through onReceiveMessage with CHANNEL_USER, so the native
			// side gets it exactly like a live one.
			for ( int i = 0; i < messages.size(); ++i )
			{
				onReceiveMessage( MiMsgAdapter.CHANNEL_USER, messages.get( i ) );
			}
			return true;
		}

		@Override
		public void onUploadVideoResponse( RetValue retValue, VideoBody body )
		{
		}

		@Override
		public void onUploadLogsResponse( RetValue retValue )
		{
			if ( retValue != null )
			{
				nativeOnUploadLogResponse( retValue.retCode, retValue.retMsg );
			}
			else
			{
				nativeOnUploadLogResponse( -1, "" );
			}
		}
	};

	/**
	 * Chooses the SDK send call by channel; an unknown channel falls back to the user send.
	 */
	protected boolean sendMessage(
			int channel, MiMessage message, int timeout )
	{
		// An audio body is first passed to sendAudioMessage, and then the switch below also passes
		// it to the send call for its channel.
		if ( message.bodyType == BODY_TYPE_AUDIO )
		{
			msgSdkManager.sendAudioMessage( channel, message, timeout );
		}

		switch ( channel )
		{
			case CHANNEL_USER:
				return msgSdkManager.sendUserMessage( message, timeout );
			case CHANNEL_ROOM:
				return msgSdkManager.sendRoomMessage( message, timeout );
			case CHANNEL_GROUP:
				return msgSdkManager.sendGroupMessage( message, timeout );
			default:
				return msgSdkManager.sendUserMessage( message, timeout );
		}
	}

	/**
	 * Returns false when there is no adapter or manager or when the upload call throws; otherwise
	 * it returns the SDK's own result.
	 */
	public static boolean UploadImage( String filePath, UploadImageCallback uploadImageCallback )
	{
		try
		{
			if ( miMsgAdapter != null && miMsgAdapter.msgSdkManager != null )
			{
				boolean bRet = miMsgAdapter.msgSdkManager.uploadImage( filePath, uploadImageCallback );
				logger.debug( "[Java][MiMsg]uploadImage return " + bRet );
				return bRet;
			}
		}
		catch ( Exception e )
		{
			logger.debug( "[Java][MiMsg]uploadImage catch error: " + e.getMessage() );
		}

		return false;
	}

	/**
	 * Releases the SDK when the game Activity is destroyed.
	 */
	public static void onDestroy()
	{
		if ( miMsgAdapter == null )
		{
			Log.d( "[UE4]", "[JAVA][MimsgAdapter][OnDestroy] miMsgAdapter is Null" );
		}
		else
		{
			// The instance is replaced only when the manager exists. If the manager is already
			// null, the instance stays.
			if ( miMsgAdapter.msgSdkManager != null )
			{
				Log.d( "[UE4]", "[JAVA][MimsgAdapter][OnDestroy]" );
				// The manager is destroyed before its field is cleared, so the SDK can release its
				// resources first.
				miMsgAdapter.msgSdkManager.destroy();
				miMsgAdapter.msgSdkManager = null;
				// A fresh instance takes its place, so a game Activity created again in this
				// process sets the SDK up again through CreateMiMsg.
				miMsgAdapter = new MiMsgAdapter();
			}
		}
	}

	/**
	 * Applies the stored voice state again on return to the foreground; it only takes effect while
	 * isJoinConference is true.
	 */
	public static void onResume(){
		if ( miMsgAdapter != null ){
			// 如果语音在后台并还要重置语音操作状态
			try{
				miMsgAdapter.ResetVoip();
			}
			catch ( Exception e )
			{
				logger.debug( "[Java][MiMsg]onResume catch error: " + e.getMessage() );
			}
			catch ( Throwable e )
			{
				logger.debug( "[Java][MiMsg]onResume catch error: " + e.getMessage() );
			}
		}
	}

	/**
	 * Silences mic and playback but leaves enableVoipMic and enableVoipAudio as they are, so
	 * onResume can bring back the user's choice.
	 */
	public static void onStop()
	{
		if ( miMsgAdapter != null ){
			try
			{
				logger.debug( "[Java][MiMsg]Stop" );
				miMsgAdapter.msgSdkManager.closeMic();
				miMsgAdapter.msgSdkManager.stopAudio();
			}
			catch ( Exception e )
			{
				logger.debug( "[Java][MiMsg]onStop catch error: " + e.getMessage() );
			}
		}
	}

	//UE4调用
	public void AndroidThunkJava_MiMsgInitSDK(
			String fgUid, String fpSkey, String fappId, String fb2Token, String fpId )
	{
		try
		{
			InitMiMsgSDK( fgUid, fpSkey, fappId, fb2Token, fpId );
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]InitSDK catch error: " + e.getMessage() );
		}
	}

	public boolean AndroidThunkJava_MiMsgSendTextMessage(
			String to, String text, int channel, int msgId, byte[] msgContent )
	{
		boolean isSuccess = false;

		// No message is built while the connection is not in state 4; the caller gets false at
		// once.
		if ( !isLogin )
		{
			return isSuccess;
		}
		else
		{
			isSuccess = true;
		}
		try
		{
			TextBody body = new TextBody();
			body.setText( text );
			body.setContent( msgContent );
			MiMessage message = getMessage( loginGuid, to, body, msgId, MiMsgAdapter.BODY_TYPE_TEXT );
			// A true result only means no exception was thrown here; the delivery result comes
			// later through onDataSendResponse.
			msgSdkManager.sendMessage( channel, message, TIME_OUT );
			isSuccess = true;
		}
		catch ( Exception e )
		{
			isSuccess = false;
			e.printStackTrace();
			Log.d( "UE4", "[Java][MiMsg]SendRoomMessage catch error: " + e.getMessage() );
		}
		finally
		{
			return isSuccess;
		}
	}

	/**
	 * Sends a recorded clip; localPath is placed in the body's URL field, and the delivery result
	 * comes later through onDataSendResponse.
	 */
	public boolean AndroidThunkJava_MiMsgSendAudioMessage(
			final String localPath, long length, String to, final int channel, int msgId,
			byte[] msgContent )
	{
		Log.d( "UE4", "AndroidThunkJava_MiMsgSendAudioMessage" );
		boolean isSuccess = false;

		// Not logged in gives false straight away, as in the text send.
		if ( !isLogin )
		{
			return isSuccess;
		}
		else
		{
			isSuccess = true;
		}
		try
		{
			AudioBody body = new AudioBody();
			body.setLength( length );
			body.setUrl( localPath );
			body.setContent( msgContent );
			MiMessage message = getMessage( loginGuid, to, body, msgId, MiMsgAdapter.BODY_TYPE_AUDIO );
			msgSdkManager.sendMessage( channel, message, TIME_OUT );
			Log.d( "UE4", "[Java][MiMsg]MiMsgSendAudioMessage localPaht=" + localPath + " to " + to + " channel = "
							+ Integer.toString( channel ) + " length = " + Long.toString( length ) );
			isSuccess = true;
		}
		catch ( Exception e )
		{
			isSuccess = false;
			Log.d( "UE4", "[Java][MiMsg]SendAudioMessage catch error: " + e.getMessage() );
		}
		finally
		{
			return isSuccess;
		}
	}

	/**
	 * Builds an outgoing message; the caller's id becomes msgId, which onDataSendResponse later
	 * passes back.
	 */
	protected MiMessage getMessage(
			String fguid, String to, MiMsgBody body, long appMsgId, int appBodyType )
	{
		MiMessage message = new MiMessage();
		message.from = fguid;
		message.to = to;
		message.body = body;
		message.msgId = appMsgId;
		message.bodyType = appBodyType;
		// Send time is whole seconds, with milliseconds dropped by integer division; for example
		// 5,999 ms gives 5.
		message.sendTime = (int) (System.currentTimeMillis() / 1000);

		return message;
	}

	//开始录制
	public void AndroidThunkJava_MiMsgStartRecord()
	{
		// Recording only starts while logged in; otherwise the call does nothing and no record
		// callback fires.
		if ( isLogin )
		{
			try
			{
				msgSdkManager.startRecord();
			}
			catch ( Exception e )
			{
				Log.d( "UE4", "[Java][MiMsg]StartRecord catch error: " + e.getMessage() );
			}
		}
	}

	//停止录制
	public void AndroidThunkJava_MiMsgStopRecord()
	{
		// Stopping is also gated by isLogin, so a disconnect while recording leaves this call with
		// no effect.
		if ( isLogin )
		{
			try
			{
				msgSdkManager.stopRecord();
			}
			catch ( Exception e )
			{
				Log.d( "UE4", "[Java][MiMsg]StopRecord catch error: " + e.getMessage() );
			}
		}
	}

	//播放语音
	public void AndroidThunkJava_MiMsgPlayVoice( String url )
	{
		try
		{
			// Playback is not gated by isLogin; the start and end are reported through onPlayBegin
			// and onPlayEnd.
			msgSdkManager.playVoiceWithUrl( url );
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]PlayVoice catch error: " + e.getMessage() );
		}
	}

	//停止播放语音
	public void AndroidThunkJava_StopPlayVoice()
	{
		try
		{
			msgSdkManager.stopPlayVoice();
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]StopPlayVoice catch error: " + e.getMessage() );
		}
	}

	/**
	 * 加入会议
	 **/
	public void AndroidThunkJava_MiMsgJoinConference(
			String confId, final String uuid,
			boolean voipAudio,
			boolean enableMicandAudio, int conferenceType )
	{
		try
		{
			// A confId that is not numeric throws here, before the flags change, so the failed
			// call leaves the stored voice state as it was.
			long conferenceid = Long.parseLong( confId );
			Log.d( "UE4", String.format( "[Java][MiMsg]JoinConference conferenceid:%d uid:%s conferenceType:%d",
								conferenceid, uuid, conferenceType ) );
			// The flags are stored before entering, so the ResetVoip run in onUserJoin applies
			// them once the own join is reported.
			enableVoipAudio = voipAudio;
			enableVoipMic = enableMicandAudio;
			msgSdkManager.enterConference( conferenceid, conferenceType );
			msgSdkManager.enableAudioVolumeIndication( 300, 3 );
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]JoinConference catch error: " + e.getMessage() );
		}
	}

	//离开会议
	public void AndroidThunkJava_MiMsgLeaveConference()
	{
		try
		{
			// Audio and mic are switched on before exiting, but the flags stay as they were;
			// isJoinConference is cleared only by the own onUserLeave.
			msgSdkManager.startAudio();
			msgSdkManager.openMic();
			msgSdkManager.exitConference();
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]LeaveConference catch error: " + e.getMessage() );
		}
	}

	//打开麦
	public void AndroidThunkJava_MiMsgOpenMic()
	{
		try
		{
			// Both flags set true; ResetVoip restores this state by calling this method again.
			enableVoipMic = true;
			enableVoipAudio = true;
			msgSdkManager.openMic();
			msgSdkManager.startAudio();
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]OpenMic catch error: " + e.getMessage() );
		}
	}

	//关闭麦
	public void AndroidThunkJava_MiMsgCloseMic()
	{
		try
		{
			// Mic off with playback kept on; ResetVoip maps this pair to
			// AndroidThunkJava_MiMsgOpenAudio.
			enableVoipMic = false;
			enableVoipAudio = true;
			msgSdkManager.closeMic();
			Log.d( "UE4", "[Java][MiMsg]AndroidThunkJava_MiMsgCloseMic" );
			msgSdkManager.startAudio();
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]CloseMic catch error: " + e.getMessage() );
		}
	}

	//打开声音
	public void AndroidThunkJava_MiMsgOpenAudio()
	{
		try
		{
			// Same flag pair as closing the mic: playback on, mic off.
			enableVoipAudio = true;
			enableVoipMic = false;
			msgSdkManager.startAudio();
			msgSdkManager.closeMic();
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]OpenAudio catch error: " + e.getMessage() );
		}
	}

	//关闭声音
	public void AndroidThunkJava_MiMsgCloseAudio()
	{
		try
		{
			// Both flags false; ResetVoip reaches this method when neither flag is set.
			enableVoipMic = false;
			enableVoipAudio = false;
			msgSdkManager.stopAudio();
			msgSdkManager.closeMic();
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]CloseAudio catch error: " + e.getMessage() );
		}
	}
	
	/**
	 * 禁某个远端用户的声音
	 *
	 * @param uid  远端用户uid
	 * @param mute true 禁麦 false 取消禁麦
	 */
	public void AndroidThunkJava_MiMsgMuteUser(String uid, boolean mute) {
		try
		{
			// Passes the user id and mute flag straight to the SDK, with no check of login or
			// conference state.
			msgSdkManager.muteUser(uid, mute);
			Log.d("UE4", String.format("[Java][MiMsg]AndroidThunkJava_MiMsgMuteUser:%s %b", uid, mute ));
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]AndroidThunkJava_MiMsgMuteUser catch error: " + e.getMessage() );
		}
	}
	
	// 设置会议音量
	public void AndroidThunkJava_MiMsgAdjustPlaybackSignalVolume(int volume) {
		try
		{
			// The volume value is passed on unchanged; no range check is done here.
			msgSdkManager.adjustPlaybackSignalVolume(volume);
			Log.d("UE4", String.format("[Java][MiMsg]AndroidThunkJava_MiMsgAdjustPlaybackSignalVolume:%d", volume));
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]AdjustPlaybackSignalVolume catch error: " + e.getMessage() );
		}
	}
	
	// 设置人员音量
	public void AndroidThunkJava_MiMsgAdjustUsersVolume(MyVolumeBean[] volumeBeans)
	{
		try
		{
			// Each entry is turned into an SDK VolumeBean; an empty array sends an empty set, and
			// a null array throws and is caught below.
			Set<VolumeBean> s = new HashSet<>();
			for (int i = 0; i < volumeBeans.length; ++i)
			{
				s.add(new VolumeBean(volumeBeans[i].uuid, volumeBeans[i].pan, volumeBeans[i].volume));
				Log.d("UE4", String.format("[Java][MiMsg]AndroidThunkJava_MiMsgAdjustUsersVolume: %s %f %d", volumeBeans[i].uuid, volumeBeans[i].pan, volumeBeans[i].volume));
			}
	
			msgSdkManager.adjustUsersVolume(s);
			Log.d("UE4", String.format("[Java][MiMsg]AndroidThunkJava_MiMsgAdjustUsersVolume:%d", volumeBeans.length));
		}
		catch ( Exception e )
		{
			Log.d( "UE4", "[Java][MiMsg]AdjustPlaybackSignalVolume catch error: " + e.getMessage() );
		}
	}

	// 上传日志
	public void AndroidThunkJava_UploadLogs(String uid)
	{
		// The path is "logs/" plus the package stored by CreateMiMsg, for example
		// "logs/com.example.game"; the result arrives through onUploadLogsResponse, which reports
		// a null result as -1 with an empty message.
		msgSdkManager.uploadLogs("logs/"+UsePackageName, 1, 0, true, uid);
	}

	/**
	 * Native methods are bound to native code, and the listener fields above are the only callers
	 * of the nativeOn methods.
	 */
	public native void nativeOnInitResult( int RetCode, String RetMsg );

	public native void nativeOnUploadLogResponse( int RetCode, String RetMsg );
	public native void nativeOnDataSendResponse( int retCode, int bodyType, long msgId, String msgBody );
	public native void nativeOnJoinConferenceRes( String strRet );
	public native void nativeOnJoinConferenceFailed( int resCode, String resMsg );
	public native void nativeOnRecordStart();
	public native void nativeOnEndingRecord();
	public native void nativeOnRmsChanged( int rms );
	public native void nativeOnRecordFinished( String voiceUrl, long milliseconds );
	public native void nativeOnRecordFailed();
	public native void nativeOnRecordInitializationSucceed();
	public native void nativeOnRecordInitializationFailed();
	public native void nativeOnRecordInitializationCancelled();
	public native void nativeOnPlayBegin( String VoicePath );
	public native void nativeOnPlayEnd( String voiceUrl, boolean bRet );
	public native void nativeOnUserJoin( String strUID );
	public native void nativeOnConnectionStateChanged( int state );

	public native void nativeOnReceiveMessage(
			int channel, long msgId, long msgSeq, int sendTime, String from, String to,
			String content, int length, int bodyType, byte[] contentBytes );

	/**
	 * Called once by CreateMiMsg after the SDK is set up.
	 */
	public native void nativeSetGlobalMiMsg();

	public native void nativeOnBeginSpeakers();

	public native void nativeOnSpeakers( String speakerUid, long volume );

	public native void nativeOnEndSpeakers();

	/**
	 * Applies the stored voice flags again through the public thunks, so the SDK and the flags
	 * agree after a join or resume.
	 */
	protected void ResetVoip(){
		Log.d("UE4", "[Java][MiMsg][ResetVoip] enableVoipAudio = " + Boolean.toString(enableVoipAudio) + " enableVoipMic=" + Boolean.toString(enableVoipMic) );
		// 如果语音在后台并还要重置语音操作状态
		if (isJoinConference) {
			Log.d("UE4", "[Java][MiMsg][ResetVoip]");
			boolean bEnableAudio = enableVoipAudio;
			boolean bEnableMic = enableVoipMic;
			// Mic on opens both mic and audio whatever the audio flag; only audio on gives
			// OpenAudio; both off gives CloseAudio. For example, after CloseMic (mic false, audio
			// true) this picks OpenAudio.
			if (bEnableMic && bEnableAudio) {
				AndroidThunkJava_MiMsgOpenMic();
			} else if (bEnableMic) {
				AndroidThunkJava_MiMsgOpenMic();
			} else if (bEnableAudio) {
				AndroidThunkJava_MiMsgOpenAudio();
			} else {
				AndroidThunkJava_MiMsgCloseAudio();
			}
		}
	}
}
