/*
 * Captures microphone audio for two-way talk and sends it through the given PlayerCore until its
 * IsPPTaudio or ThreadisTrue field turns false. Each pass reads mono 16-bit PCM and then takes one
 * of three paths. It encodes with g711adec for audioppttype 1, encodes with junjiadpcmdec for type
 * 4, and otherwise sends raw PCM, passed through WebRtc echo cancellation when DoublePPT and
 * WebRtc.enbaleUse are both set. The thread and its caller share state through PlayerCore's public
 * fields and the static needCompareData. On exit, whether normal or by exception, it releases the
 * recorder, sets PPTisover and clears IsPPTaudio, DoublePPT and needCompareData.
 */
package com.video.h264;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.Player.Core.PlayerCore;
import com.audio.g711adec;
import com.audio.junjiadpcmdec;
import com.stream.WebRtc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

public  class DefualtRecoredThread extends Thread {

	private PlayerCore playercore;
	private junjiadpcmdec junjiadpcm_dec = null;
	private g711adec  g711a_dec = null;
	/**
	 * Shared output buffer for encoded frames, reused on every pass. SendPPTAudio receives it
	 * together with the length the encoder returned.
	 */
	private ByteBuffer pG711aBuffer = ByteBuffer.allocate(28800);
	public static boolean needCompareData = false;
	private WebRtc webRtc;
	
	public DefualtRecoredThread(PlayerCore playercore) {
		this.playercore = playercore;
		webRtc = WebRtc.getInstance();
		// Creating a thread sets this static flag; only the end of the recording, or its failure, clears it.
		needCompareData = true;
	}
	
	@Override
	public synchronized void run() {
		 Log.d("auDecoder", "run");
		ThreadRecordAudio();
	}

	public void ThreadRecordAudio() {
		AudioRecord mRecord = null;
        try {
        	// Minimum internal buffer for the record rate in mono 16-bit. The recorder gets ten
        	// times this, so a minimum of 640 bytes gives 6400.
        	int MinBufferSize = AudioRecord.getMinBufferSize(playercore.RecordSamplingRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        	Log.e("", "录音缓冲区大小"+MinBufferSize);
            
        	mRecord = new AudioRecord(
            		MediaRecorder.AudioSource.MIC, 
            		playercore.RecordSamplingRate,
            		AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					MinBufferSize*10);
        	mRecord.startRecording();
        	
	   		// Each read asks for playercore.RecordVocSize bytes into this fixed 3200-byte array.
	   		byte[] Buffer = new byte[3200];
	   		// Marks talk as running, and it is set back to true only when recording ends.
	   		playercore.PPTisover = false;
	   		
			while (playercore.IsPPTaudio && playercore.ThreadisTrue) {
				 if(playercore.audioppttype == 1){
					 int deleteSize = mRecord.read(Buffer, 0, playercore.RecordVocSize);
					 // only whole 16-bit samples are processed
					 if(deleteSize > 0 && deleteSize % 2 == 0){
						 Log.w("录音","录音数据 长度是："+deleteSize);
			    	     ByteBuffer buffer = ByteBuffer.wrap(Buffer, 0, deleteSize);
			    	     buffer.position(0);
			    	     int size = 0;
			    	     if(g711a_dec==null){
			    	    	 // The encoder is created on first use and then reused for the rest of
			    	    	 // the session.
			    	    	 g711a_dec = new g711adec();
			    	     }
			    	     size = g711a_dec.EncodeOneFrame(buffer,pG711aBuffer);
			    	     
			    	     if(playercore.GetOpenLog()){
			    	    	 Log.w("录音","压缩后的录音数据 长度是："+size);
			    	     }
						 // Encoded frames are sent with a last argument of 1, while raw PCM in the
						 // default branch uses 0.
						 playercore.SendPPTAudio(pG711aBuffer, size, 1);
					 }
				}
				else if(playercore.audioppttype == 4)
				 {
					 int deleteSize = mRecord.read(Buffer, 0, playercore.RecordVocSize);
					 if(deleteSize > 0 && deleteSize % 2 == 0){
			    	     ByteBuffer buffer = ByteBuffer.wrap(Buffer, 0, deleteSize);
			    	     buffer.position(0);
			    	     int size = 0;
			    	     
			    	     if(junjiadpcm_dec==null){
			    	    	 junjiadpcm_dec = new junjiadpcmdec();
			    	     }
			    	     
			    	     // Encoding holds the encoder's monitor, so other code that synchronizes
			    	     // on the same object waits until the frame is finished.
			    	     synchronized(junjiadpcm_dec){
			    	    	 size = junjiadpcm_dec.EncodeOneFrame(buffer, pG711aBuffer);
			    	     }
			    	     
			    	     if(playercore.GetOpenLog()){
			    	    	 Log.w("录音","压缩后的录音数据 长度是："+size);
			    	     }
						 playercore.SendPPTAudio(pG711aBuffer, size, 1);
					 }
		    	 }
				
				 else{
			    	 int deleteSize = mRecord.read(Buffer, 0, playercore.RecordVocSize);
			    	 if(deleteSize > 0 && deleteSize % 2 == 0){
				    	 ByteBuffer buffer = ByteBuffer.wrap(Buffer, 0, deleteSize);
				    	 buffer.position(0);
				    	 
				    	 if(playercore.GetOpenLog()){
			    	    	 Log.w("录音","压缩后的录音数据 长度是："+deleteSize);
			    	     }
				    	 
				    	 if(playercore.DoublePPT && WebRtc.enbaleUse){
				    		 Log.i("webrtc", "java read pcm length ："+deleteSize);
				    		 // Copies exactly the bytes read, so AecmProcess gets an input of
				    		 // frame size and writes the processed samples into pData of the same
				    		 // length. That processed frame is sent in place of the raw buffer.
				    		 byte[] pData = new byte[deleteSize];
				    		  byte[] inteldata = Arrays.copyOf(Buffer, deleteSize);
				    		  webRtc.AecmProcess(inteldata, pData);	
				    		  ByteBuffer buf = ByteBuffer.wrap(pData, 0, deleteSize);
				        	  buf.position(0);
							 playercore.SendPPTAudio(buf, deleteSize, 0);
				    	 }
				    	 else{
				    		 playercore.SendPPTAudio(buffer, deleteSize, 0);
				    	 }
			    	 }
				 }
	 			
	 			// Short pause between reads. An interrupt here throws, and the catch block's
	 			// cleanup runs.
	 			Thread.sleep(10);
			};
			
			mRecord.stop();
			mRecord.release();
			// These flags tell the PlayerCore side that talk has ended, and they reset the
			// echo-cancel mode for the next session.
			playercore.PPTisover = true;
			playercore.IsPPTaudio = false;
			needCompareData = false;
			playercore.DoublePPT = false;
			Thread.sleep(50);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed setup or recording frees the microphone and ends talk as the loop's end does.
			if (mRecord != null) {
				mRecord.release();
			}
			playercore.PPTisover = true;
			playercore.IsPPTaudio = false;
			needCompareData = false;
			playercore.DoublePPT = false;
		}
    }
	
	 /**
	  * Appends bytes to the named file under the external storage root, creating the file first
	  * when it is missing. Seeking to the current length makes each call add to the end, and the
	  * file is closed whether the write succeeds or fails.
	  */
	 private void createFileWithByte(byte[]bytes, String path){
	    	RandomAccessFile raf = null; 
	 		File file = new File(Environment.getExternalStorageDirectory(),path); 
	 		try { 
	 			if (!file.exists()) 
	 		        file.createNewFile(); 
	 		    raf = new RandomAccessFile(file, "rw"); 
	 		    raf.seek(file.length()); 
	 		    raf.write(bytes); 
	 		} catch (Exception e) { 
	 			e.printStackTrace();
	 		}finally{ 
	 		        try{            
	 		        if(raf != null){ 
	 		        raf.close(); 
	 		        } 
	 		   } 
	 		   catch(IOException e){            
	 		        e.printStackTrace(); 
	 		   } 
	 		} 
	    }
}
