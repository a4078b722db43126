/*
 * Connects to a DSL modem through a ModemDriver, polls it in the background, and posts the results
 * to an Android Handler. The singleton is created by getInstance, and setCommand stores what to do
 * next. startThread then runs run() on a worker thread: it resets all state, connects in
 * initModem, and finally calls runCommand. CMD_INIT starts two threads: a clock that ticks every
 * second, and a commander that calls the runOnce of the config, PVC, params, stats and route
 * helpers in a fixed order. Each helper parses modem output into a static list of maps, copies it
 * into a Bundle list, and posts that list as a report. handleOperation writes the modem mode or
 * PVC and marks the data for re-reading.
 */
package app.dsl.stats;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.modem.dsl.ModemDriver;
import app.modem.dsl.XdslException;
import app.modem.dsl.XdslLog;
import app.modem.dsl.DslCommands.AdslMode;
import app.modem.dsl.DslCommands.ConnectionField;
import app.modem.dsl.DslCommands.DataKind;
import app.modem.dsl.DslCommands.DslKeys;
import app.modem.dsl.DslCommands.ReportKind;
import app.modem.dsl.DslCommands.DslOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so that run() can do the connect-and-dispatch sequence on the worker thread.
 */
public class DslModemManager implements Runnable {


	private Handler handler = null;
	/**
	 * Only the first getInstance call builds the object, so the handler passed on any later call
	 * is ignored.
	 */
	private static DslModemManager instance = null;
	/**
	 * Used as the message "what" for every report sent through sendReport; the report's data kind
	 * goes in arg1.
	 */
	public static final int MSG_REPORT_ID = android.R.attr.cacheColorHint;

	
    public static final int CMD_INIT = 0x02;
    public static final int CMD_STOP = 0x04;	
 	public static final long CACHE_TIMEOUT_MS = 5*60*1000;// 300 seconds


    private ModemDriver modem;
    final private String tag = "PhyServer";
    /**
     * Static map lists filled by DslDataFactory sources, keyed by command text; they are cleared
     * both in the constructor and at the start of every run().
     */
    private static List<Map<String, Object>>dslConfigCache	= new ArrayList<Map<String, Object>>();
    private static List<Map<String, Object>>dslParamsCache	= new ArrayList<Map<String, Object>>();
    private static List<Map<String, Object>>dslStatsCache	= new ArrayList<Map<String, Object>>();
    private static List<Map<String, Object>>dslRouteCache	= new ArrayList<Map<String, Object>>();
	private static List<Map<String, Object>> pvcCache = new ArrayList<Map<String, Object>>();

    /**
     * The same list objects are refilled on every poll and handed out by getData; copyToBundles
     * clears and refills each one while holding the lock on that list.
     */
    private ArrayList<Bundle> paramsList 		= new ArrayList<Bundle>();
    private ArrayList<Bundle> errorStatsList 	= new ArrayList<Bundle>();
    private ArrayList<Bundle> channelBitsList	= new ArrayList<Bundle>();
    private ArrayList<Bundle> conditionList	= new ArrayList<Bundle>();
    private ArrayList<Bundle> pvcList			= new ArrayList<Bundle>();

    /**
     * Of these helpers, only clockThread and commanderThread get their own threads from
     * handleCommand; the others are driven by the commander calling their runOnce directly.
     */
    private ParamsThread  	paramsThread = new ParamsThread();
    private RouteThread  channelBitsThread = new RouteThread();
    private ConfigThread  	configThread = new ConfigThread();
    private StatsThread  	statsThread = new StatsThread();
    private ClockThread clockThread = new ClockThread();
    private CommanderThread commanderThread = new CommanderThread();
    private PvcThread pvcThread = new PvcThread();
    /**
     * Counts the passes into showtime seen by the commander; fillBundles writes it into the first
     * condition bundle, and run() sets it back to 0.
     */
    private int activeTimes = 0;
	
	Thread worker = null;

	/**
	 * -1 matches no case in handleCommand, so runCommand does nothing until setCommand stores a
	 * real command.
	 */
	private int runCommand = -1;

	


	/**
	 * Package-private so that outside code goes through getInstance.
	 */
	DslModemManager(Handler _handler){
		super();
		XdslLog.logDebug("PhyServer", "PhyServer初始化");	
		
		handler = _handler;

    	//清理缓存
		if(dslConfigCache != null)
			dslConfigCache.clear();
		if(dslParamsCache != null)
			dslParamsCache.clear();
		if(dslStatsCache != null)
			dslStatsCache.clear();
		if(dslRouteCache!=null)
			dslRouteCache.clear();
		if(pvcCache != null)
			pvcCache.clear();
	}

    /**
     * Resets every DslDataFactory source on each call, including calls that return the existing
     * instance.
     */
    static public  DslModemManager getInstance(Handler _handler){
    	if( null == instance ){
    		instance = new DslModemManager(_handler);
    	}
		DslDataFactory.resetAll();
		return instance;
    }
    
    /**
     * Each long is cast to int, so only the low 32 bits reach arg1 and arg2; the message is
     * delivered 500 ms later.
     */
    private void sendReport( final long msgCategories, final long reportKind, final long errCode, final Object obj){
    	if(handler !=null){
        	final Message  msg =  handler.obtainMessage((int)msgCategories, (int)reportKind, (int)errCode, obj);
        	handler.sendMessageDelayed(msg, 500);
    	}
    }

	/**
	 * A null ret does nothing, and a null src leaves ret empty; a value that is not a String
	 * throws ClassCastException inside the loop, so that key is left out of its bundle.
	 */
	private void   copyToBundles( List<Map<String, Object>> src, List<Bundle> ret){
		
		if( null == ret ){
			return;
		}

		synchronized ( ret ){
			ret.clear();

			if(src ==null)
				return;


			for( Map<String, Object> map : src){
				
				Bundle bundle = new Bundle();


				for (Map.Entry<String, Object> entry : map.entrySet()) {
					final String key = entry.getKey();
					try {
						bundle.putString( key,  (String) entry.getValue());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ret.add( bundle );
			}			
		}
	}
    
	/**
	 * Any mode text containing the Multimode name selects "multi", and everything else selects
	 * "adsl2plusauto". The result is true only when both the change and the commit (5 s timeout)
	 * return a response; an IOException gives false. The method is synchronized with
	 * queryInteractive, so it waits for any poll command that is running.
	 */
	private synchronized boolean  setModemMode( final String aimMode) throws InterruptedException  {
		boolean ret = false;
		List<String> receivedStringList = null;

		if( null == aimMode ){
			return false;
		}

		String cmdContent;

		if(aimMode.contains(AdslMode.Multimode.name())){
			cmdContent = "modify dsl config multi";
		}else{
			cmdContent = "modify dsl config adsl2plusauto";
		}

		try {
			receivedStringList = modem.execute(cmdContent, 1000 );
			if( null != receivedStringList ){
				XdslLog.logInfo(tag, "changeCurrentModemMode: receivedStringList.size() = " + receivedStringList.size());
				
				receivedStringList = modem.execute("commit", 5000);
				if(null != receivedStringList ){
					ret = true;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
		// Makes the commander's next pollAll re-read the config and refresh params and route,
		// whether or not the change succeeded.
		if( null != commanderThread )
			commanderThread.needsRefresh = true;
		
		return ret;
	}


	/**
	 * All three values must be non-null and non-empty; otherwise false is returned without sending
	 * anything. Both the modify and the commit use 500 ms timeouts.
	 */
	private synchronized boolean setPvc( String aimPvcName, String aimVpi, String aimVci) throws InterruptedException  {

		boolean ret = false;
		List<String> receivedStringList = null;
		if(aimPvcName == null || aimVpi == null || aimVci == null)
			return false;
		
		if(aimPvcName.length()==0 || aimVpi.length() == 0 || aimVci.length()==0)
			return false;
		
		String cmdContent;

		cmdContent = "modify atm vc intf ifname "+aimPvcName+" vpi "+aimVpi+" vci "+aimVci;

		try {
			receivedStringList = modem.execute(cmdContent, 500 );
			if( null != receivedStringList ){
				XdslLog.logInfo(tag, "getCurrentVpiVci: receivedStringList.size() = " + receivedStringList.size());
				
				receivedStringList = modem.execute("commit", 500);
				if(null != receivedStringList ){
					ret = true;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
		// Called after every attempt, so the next PVC poll re-reads the VC list even if the commit
		// failed.
		pvcThread.reset();
		
		return ret;
	
	}	
	
    /**
     * A timeout below 500 becomes 8000: 700 stays 700, while 0 or 300 becomes 8000. A null
     * response gives false. An empty response also gives false, and the cache is left untouched.
     * Otherwise the source created for this exact command text parses the lines into
     * mSourceInfList.
     */
    private synchronized boolean  queryInteractive( String cmdContent,List<Map<String, Object>> mSourceInfList, int timeoutGot) throws IOException, InterruptedException{
    	
    	
    	boolean ret = false;
    	List<String> receivedStringList = null;
    	
    	int timeout = ((timeoutGot < 500)?8000:timeoutGot);
    	receivedStringList = modem.execute(cmdContent,timeout );

    	if( null == receivedStringList )
    		return ret;
    	
		XdslLog.logVerbose(tag,"handleInteractiveData:receivedStringList.size() = " + receivedStringList.size());
		if( receivedStringList.size() > 0 ){
			DslDataFactory.getOrCreateSource(cmdContent, mSourceInfList).parseLines( receivedStringList );
			ret = true;
    	}
		return ret;
    }	
    

    private void handleCommand(final int runCommand){
    	switch (runCommand) {
		case CMD_INIT:
	    	if( false == clockThread.isRunning() ){
	    		clockThread.startThread();
	    	}
	    	
	    	if( false == commanderThread.isRunning() ){
	    		XdslLog.logVerbose("PhyServer","^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^等待……………………………………");
	    		commanderThread.startThread();
	    	}			
			break;
			
		case CMD_STOP:
			
			// Stopping only interrupts the threads. The commander's run loop then calls its
			// onStop, which clears every helper's cache and Bundle list.
			if( null != worker && worker.isAlive() ){
                worker.interrupt();
	    	}
	    	
	    	if( null != clockThread  ){
	    		clockThread.stopThread();
	    	}
			
	    	if( null != commanderThread  ){
	    		commanderThread.stopThread();
	    	}			
			break;

		default:
			break;
		}
    }
    
    /**
     * Shared loop for pollers: run() calls runOnce until the thread is interrupted. An
     * InterruptedException calls onStop and ends the loop, while an IOException is logged and the
     * loop carries on.
     */
    abstract  class ModemThread  implements Runnable {
    	
    	protected String tag = "ModemAbstract";
		protected long timeoutMs = 5000;
		/**
		 * Time in ms of the last throttle exit; 0 makes the first throttle call return without
		 * sleeping.
		 */
		long lastRunTime = 0;
		public Thread thread = null;
		
		ArrayList<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>( );
		ArrayList<Bundle> bundleList = new ArrayList<Bundle> ( );
		
  	    protected void sendEmpty(final int reportCode){
  	    	if(handler !=null){
	        	final Message  msg =  handler.obtainMessage(reportCode);
	        	handler.sendMessage(msg);
  	    	}        	
        }
	    
	    protected void sendMessage(final int msgId, final int arg1, final int arg2, final Object obj){
	    	if(handler !=null){
	        	final Message  msg =  handler.obtainMessage(msgId, obj);
	        	handler.sendMessage(msg);
	    	}        	
	    }

	    protected void sendMessage(final int msgId, final Object obj){
	    	if(handler !=null){
	        	final Message  msg =  handler.obtainMessage(msgId, obj);
	        	handler.sendMessage(msg);
	    	}        	
	    }

		abstract public void runOnce() throws IOException, InterruptedException;
		
		/**
		 * Only interrupts; it does not wait for the thread to end, and it always returns true. The
		 * printed exception records the call site in the log.
		 */
		public boolean stopThread(){
			XdslLog.logInfo(tag, tag + "::StopThisThread as below" );
			(new Exception()).printStackTrace();

			if(thread!=null && thread.isAlive() ){
				thread.interrupt();
			}
			
			return true;
		}
		
		protected void onStop(){
			
		}
		
		public ArrayList<Bundle> getBundles(){
			return bundleList;
		};
    	
    	public boolean isRunning(){
    		return (thread !=null && thread.isAlive());
    	}
    	
		// Waits until at least timeoutMs has passed since the previous run
		protected  void throttle() throws InterruptedException{
			
        	// Checked before sleeping so that a stop request is not delayed by up to timeoutMs.
        	if( Thread.currentThread().isInterrupted()){
                throw new InterruptedException( );
        	}
			    
			long now = (new Date()).getTime();
			// With timeoutMs 3000 and a previous run 1200 ms ago, this sleeps 1800 ms.
			if( (now - lastRunTime) < timeoutMs ){
				Thread.sleep(timeoutMs - ( now - lastRunTime));
			}
			// Stamped after the sleep, so the gap is measured between the start times of
			// successive runs.
			lastRunTime = (new Date()).getTime();

        	if( Thread.currentThread().isInterrupted()){
                throw new InterruptedException( );
        	}
			
		}
    	
		/**
		 * Does nothing if the thread is still alive, so repeated CMD_INIT commands do not start
		 * duplicate pollers.
		 */
		public Thread   startThread(){
			XdslLog.logInfo(tag, tag + "::runAsThread");
			(new Exception()).printStackTrace();
			
			if(false == isRunning() ){
				thread = new Thread(this, tag );
				thread.start();
			}
			return thread;
		}
		
		@Override
		public void run() {
			XdslLog.logError(tag, tag + "is Startings now");
			
			// An interrupt from sleep or throttle arrives as an InterruptedException; an interrupt
			// flag set by the code itself ends the loop here.
			while( false == Thread.currentThread().isInterrupted() ){
				try {
					
					if(Thread.currentThread().isInterrupted()){
						XdslLog.logInfo(tag, tag + "::run isInterrupted，退出");
						onStop();
						return;
					}
					XdslLog.logInfo(tag, tag + "::runOnce");
					runOnce();
				
				} catch (InterruptedException e) {
					e.printStackTrace();
					XdslLog.logInfo(tag, tag + "::run 收到中止线程的信号，退出");
					onStop();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					XdslLog.logInfo(tag, tag + "::run 异常 " + e.getMessage());
				}
			}
			    

			onStop();
			XdslLog.logInfo(tag, tag + "::run 执行完毕，退出");
		}
    }
    
    
    /**
     * Every second, reports the milliseconds since its first tick; the value travels in the
     * message's arg2.
     */
    private class ClockThread extends ModemThread {
    	long startTime;
    	long elapsedTime = 0L;

    	public ClockThread() {
			super();
			super.timeoutMs = 1000;
	    	tag= "ThreadModemClock";
		}

		@Override
		public boolean stopThread(){
			return super.stopThread();
		}

    	/**
    	 * Stops any earlier thread and zeroes startTime first, so a restart counts from zero
    	 * again.
    	 */
    	public Thread  startThread(){
    		stopThread();
    		startTime = 0;
    		
    		return super.startThread();
    	}
    	
 
		@Override
		public void runOnce() throws InterruptedException{
			
			// 0 serves as the "not started" mark, so the base time is taken on the first tick
			// after startThread.
			if( startTime == 0 ){
				startTime = SystemClock.elapsedRealtime() ;
			}

			throttle();
			Long now = SystemClock.elapsedRealtime() ;
			elapsedTime = now-startTime;
			
        	sendReport( MSG_REPORT_ID, DataKind.Time.getIdentify(), elapsedTime,  null);
		}
    }

    /**
     * Reads "get dsl config" at most once every 2 s. If the read fails, the condition list is
     * posted empty, apart from the activation count.
     */
    private class ConfigThread extends ModemThread {

		public ConfigThread() {
			super();
			super.timeoutMs = 2000;
		}

		@Override
		protected void onStop() {
			dslConfigCache.clear();
			conditionList.clear();
		}


		@Override
		public void runOnce() throws IOException, InterruptedException{
			throttle();
        	boolean ret = queryInteractive( "get dsl config",  dslConfigCache,  700);
        	if( true != ret){
        		dslConfigCache.clear();
            }
			
			fillBundles(dslConfigCache, conditionList);
			
			notifyConditions();
		}
		
        public void notifyConditions(){
        	sendReport( MSG_REPORT_ID, DataKind.Condtion.getIdentify(), 0,  conditionList);
        }
    }

	/**
	 * Queries the VC list only while needsRefresh is set. It is set by reset (from setPvc, or from
	 * getData finding no PVC data) and by a failed query.
	 */
	private class PvcThread extends ModemThread {
		boolean needsRefresh = true;

		@Override
		protected void onStop() {
			pvcCache.clear();
			pvcList.clear();
			needsRefresh = true;
		}

		@Override
		public void runOnce() throws InterruptedException {
			if(!needsRefresh)
				return;

			// Cleared before the query, so only a failure sets it again and leads to a retry on a
			// later pass.
			needsRefresh = false;

			throttle();
			boolean ret = queryPvc();
			
			if( false == ret){
				needsRefresh = true;
			}
		}
		
		/**
		 * retry-- > 0 allows two attempts (with retry at 2 and then 1), stopping early on success.
		 * A completed attempt posts pvcList even when it is empty; an IOException posts nothing
		 * and leaves the list empty.
		 */
		public boolean queryPvc() throws InterruptedException {
			boolean ret=false;
			int retry = 2;
			while (retry-- > 0 && ret == false) {
				try {
					ret = queryInteractive("get atm vc intf", pvcCache, 700);

					if (true != ret) {
						pvcCache.clear();
					}

					copyToBundles(pvcCache, pvcList);

					XdslLog.logVerbose("StBase:Xdsl:PVC",
							"mresultModemPvc" + pvcCache);
					sendReport( MSG_REPORT_ID, DataKind.Pvc.getIdentify(), 0,  pvcList);
				} catch (IOException e) {
					e.printStackTrace();
					pvcCache.clear();

					copyToBundles(pvcCache, pvcList);
				}
			}
			return ret;
		}

		public void reset() {
			needsRefresh = true;
		}
	}

    private class ParamsThread extends ModemThread {
		static final String PHY_UP_KEY ="phy_up";
 	

		/**
		 * Needs more than 5 entries, otherwise the result is false. Only entries 1 to 4 are
		 * checked: a phy_up value that is null or contains "-", "null" or "NaN" means down. For
		 * example, 6 entries with entry 2 set to "-" gives false, while entries without the key
		 * are skipped.
		 */
		private boolean isPhyUp(){
			if(  null != dslParamsCache){
				if( dslParamsCache.size() <= 5){
					return false;
				}else{
					for( int index=1; index<=4; index++){
						Map<String, Object> map = dslParamsCache.get(index);
						if(map.containsKey(PHY_UP_KEY)){
							String phy_up = (String) map.get(PHY_UP_KEY);
							if(null == phy_up)
								return false;

							if(phy_up.contains("-")){
								return false;
							}else if(phy_up.contains("null")){
								return false;
							}else if(phy_up.contains("NaN")){
								return false;
							}		
						}
					}			
				}
			}
			return true;
		}
    	

		@Override
		protected void onStop(){
	    	dslParamsCache.clear();
	    	paramsList.clear();
		}
		
		@Override
		public void runOnce() throws IOException, InterruptedException{
			
			throttle();
			
			// getSource does not create the config source, so configP is null until some config
			// read has created it.
			ConfigDataSource configP = (ConfigDataSource)DslDataFactory.getSource(DslDataFactory.RequestType.idDslConfig);
			ParamsDataSource paramsP = (ParamsDataSource)DslDataFactory.getOrCreateSource("get dsl params",dslParamsCache);
			
			// The modem is queried only in showtime; otherwise the params source parses null and
			// the result is still copied out.
			if( configP!=null && configP.isShowtime()){
	        	boolean ret = queryInteractive( "get dsl params",  dslParamsCache,  2000 );
	        	if( true != ret){
            		dslParamsCache.clear();
	            }
	        	copyToBundles(dslParamsCache, paramsList);

			}
        	if(paramsP == null || configP == null ||!configP.isShowtime()){
        		paramsP.parseLines(null);
	        	copyToBundles(dslParamsCache, paramsList);
        	}
			// Posted on every pass, whether or not the modem was queried.
			sendReport( MSG_REPORT_ID, DataKind.Params.getIdentify(), 0,  paramsList);
			
		}
    }
   
    /**
     * Reads the error counters at most once every 3 s. After a failed read the earlier
     * errorStatsList is kept and nothing is posted.
     */
    private class StatsThread extends ModemThread {
    	
		public StatsThread() {
			super();
			super.timeoutMs = 3000 ;
		}

    	@Override
		protected void onStop(){
			dslStatsCache.clear();
	    	errorStatsList.clear();	
		}

    	@Override
		public void runOnce() throws IOException, InterruptedException{

    		throttle();
        	boolean ret = queryInteractive( "get dsl stats cntrs", dslStatsCache,  700);

            if( true == ret ){
            	copyToBundles(dslStatsCache, errorStatsList);
            	sendReport( MSG_REPORT_ID, DataKind.ErrorStatistics.getIdentify(),0,  errorStatsList  );
            }
    	}
    }

    /**
     * Sends no modem command: the route source parses null into dslRouteCache, which is then
     * copied out and posted with the default 5 s throttle.
     */
    private class RouteThread extends ModemThread {

		@Override
		protected void onStop(){
			dslRouteCache.clear();
	    	channelBitsList.clear();	
		}
		
		@Override
		public void runOnce() throws InterruptedException{

			throttle();
        	((RouteDataSource)DslDataFactory.getOrCreateSource("get dsl route",dslRouteCache )).parseLines(null);
        	copyToBundles(dslRouteCache, channelBitsList);
        	sendReport( MSG_REPORT_ID, DataKind.ChannelBits.getIdentify(), 0l,  channelBitsList  );
			
		}
    }

    
    /**
     * Top-level poller. Each pass is one pollAll, paced at 3 s, and each helper applies its own
     * throttle as well.
     */
    private class CommanderThread extends ModemThread {
    
    	public CommanderThread() {
			super();
			super.timeoutMs = 3000;
			tag="ModemCommander";
		}
    	
    	boolean wasActive = false;
    	boolean firstRun = true;
    	boolean needsRefresh = true;
    
		/**
		 * On the first pass after run() resets firstRun, every helper runs once and the starting
		 * showtime state is recorded. Finding showtime already active counts as one activation.
		 */
		private void checkActivation() throws IOException, InterruptedException{
	    	
			if( firstRun ){
				configThread.runOnce();
				pvcThread.runOnce();
				ConfigDataSource configP = (ConfigDataSource)DslDataFactory.getOrCreateSource("get dsl config", dslConfigCache);
				final boolean activity = configP.isShowtime();
	    	     	
				paramsThread.runOnce();
				statsThread.runOnce();
				channelBitsThread.runOnce();
				wasActive = activity;
	    	  
				if(true ==  wasActive) { 
					activeTimes ++;
					XdslLog.logInfo(tag, "激活次数加1");
				  }
				  
				firstRun = false;
			
			}
    	}
    
    	/**
    	 * Clears the data of every polled helper; the clock keeps its own state.
    	 */
    	@Override
		protected void onStop(){
	    	configThread.onStop();
	    	paramsThread.onStop();
	    	statsThread.onStop();
	    	channelBitsThread.onStop();
	    	pvcThread.onStop();
		}
    	
    	@Override
		public void runOnce() throws InterruptedException{
    		pollAll();
		}

		public void pollConfigAndPvc() throws InterruptedException{
			
			try {

				throttle(); 
				checkActivation();

				pvcThread.runOnce();
				XdslLog.logInfo(tag, "Modem Dsl Pvc");

				configThread.runOnce();
				ConfigDataSource configP = (ConfigDataSource)DslDataFactory.getOrCreateSource("get dsl config", dslConfigCache);
				final boolean activity = configP.isShowtime();


				if(  activity != wasActive){
					needsRefresh = true;
					if( activity == true && wasActive != true){
						activeTimes ++;
						XdslLog.logInfo(tag, "激活次数加1");
					}

					wasActive = activity;

				}
				configThread.notifyConditions();
				XdslLog.logInfo(tag, "Modem Dsl Config");

				paramsThread.runOnce();
				XdslLog.logInfo(tag, "Modem Dsl Param");

				channelBitsThread.runOnce();
				XdslLog.logInfo(tag, "Modem Dsl ChannelBit");

				pvcThread.runOnce();
				XdslLog.logInfo(tag, "Modem Dsl Pvc");

				statsThread.runOnce();
				XdslLog.logInfo(tag, "Modem Dsl Error Statistic");

				pvcThread.runOnce();
				XdslLog.logInfo(tag, "Modem Dsl Pvc");
				
			} catch (IOException e) {
				e.printStackTrace();
				pvcCache.clear();
        		
        		if( false == Thread.currentThread().isInterrupted() ){
            		sendReport( MSG_REPORT_ID, DataKind.Report.getIdentify(), ReportKind.RunningError.getIdentify(), new XdslException("Running Error detected",e).toBundleList() );            		
            	}
    			Thread.currentThread().interrupt();
			}
		}

		/**
		 * Config and PVC are read on every pass, and stats once per pass. Params and route are
		 * refreshed only when showtime changes or needsRefresh is set. Because configThread and
		 * pvcThread are called more than once per pass, their own throttles can add sleeps within
		 * a single pass.
		 */
		public void pollAll() throws InterruptedException{
			
			try {
						
				throttle();
				
				checkActivation();
				
				pvcThread.runOnce();
				configThread.runOnce();
				
				ConfigDataSource configP = (ConfigDataSource)DslDataFactory.getOrCreateSource("get dsl config", dslConfigCache);
				final boolean activity = configP.isShowtime();
				
				// Example: wasActive false and activity true counts one activation, sends the
				// conditions, and refreshes params and route.
				if( activity != wasActive || true == needsRefresh ){
					
                    if(true == needsRefresh){
                    	configThread.runOnce();
        				configThread.notifyConditions();
                    }
                    
					if( true == activity &&   !wasActive ){
						activeTimes ++;
						XdslLog.logInfo(tag, "激活次数加1");
						configThread.notifyConditions();
					}
					
					paramsThread.runOnce();
					channelBitsThread.runOnce();
					needsRefresh = false;
					wasActive = activity;
					// Keeps needsRefresh set while the physical layer is not up, so params are
					// read again on each later pass until it is.
					if(!paramsThread.isPhyUp())
						needsRefresh = true;

				}
				
				pvcThread.runOnce();
				
				statsThread.runOnce();
				
				pvcThread.runOnce();
				
			} catch (IOException e) {
				e.printStackTrace();
				pvcCache.clear();
        		
        		if( false == Thread.currentThread().isInterrupted() ){
            		sendReport( MSG_REPORT_ID, DataKind.Report.getIdentify(), ReportKind.RunningError.getIdentify(), new XdslException("Running Error detected",e).toBundleList() );            		
            	}
    			// Interrupting itself ends the run loop, and onStop then clears all cached data.
    			Thread.currentThread().interrupt();
			}
		}

    }

    

	/**
	 * Only the first bundle gets the activation count, stored as text under the activated-times
	 * label.
	 */
	private void fillBundles(List<Map<String, Object>> source, List<Bundle> target) {
		copyToBundles(source, target );
		
		if( target!= null && !target.isEmpty() && target.get(0)!= null){
			String keyActivedTimes = DslKeys.ParamLabels.ACTIVED_TIMES_LABELS[DslKeys.ParamLabels.ActivedTimesId.idActivedTimes.ordinal()];
			target.get(0).putString(keyActivedTimes, String.valueOf(activeTimes));
		}
	}
    
    /**
     * The operation comes from the "EnumXdslOperations" string. A null bundle, a missing or
     * unknown name, or any failure is caught and returns false, as does any operation other than
     * the two handled here.
     */
    synchronized public  Boolean  handleOperation( Bundle bundle ) {
    	
    	try {
        	DslOperation key = DslOperation.valueOf( bundle.getString("EnumXdslOperations") );
        	
        	switch (key) {
         	
        	case ChangeModemMode:
        		return setModemMode( bundle.getString(AdslMode.KeyAimMode.name()));
        	case ChangeModemPvc:
        		String aimRouteName = bundle.getString(ConnectionField.Name.name());
        		String aimVpi = bundle.getString(ConnectionField.Vpi.name());
        		String aimVci = bundle.getString(ConnectionField.Vci.name());
        		return setPvc(aimRouteName, aimVpi, aimVci);
        	  default:
        		  break;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return false;
    	
    }
    
    /**
     * Returns the live shared list, not a copy, or null when it is empty. Readers should lock on
     * the list, because the pollers clear and refill it. An empty PVC list also makes the next
     * pass query the VC list.
     */
    public ArrayList<Bundle> getData( DataKind type){
    	ArrayList<Bundle> ret = null;
    	
    	if( null != type ){
    		switch(type){
			case Condtion:
				if( false == (conditionList.isEmpty()))
				{
					ret = conditionList;
				}
				break;

			case Params:
				if( false == paramsList.isEmpty()){
					ret = paramsList;
				}
				break;

			case ErrorStatistics:

				if( false== errorStatsList.isEmpty()  ){
					ret = errorStatsList;
				}
				break;

			case ChannelBits:

				if( false== channelBitsList.isEmpty() ){
					ret = channelBitsList;
				}
				break;

			case Pvc:
				if(pvcList.isEmpty()){
					pvcThread.reset();
				}else{
					ret = pvcList;
				}
				break;

			default:
				break;
			}
    	}
    	
    	return ret;
    }
	//关闭XDSL
    public void destroy(){
    	// Interrupts the worker, stops the clock and the commander, then disconnects and drops the
    	// driver. It leaves CMD_STOP stored, so a later startThread would stop again unless
    	// setCommand is called first.
    	XdslLog.logError(tag, "destroy");
    	//worker的线程需要停止掉！
    	if( null != worker ){
    		if(false == worker.isInterrupted()){
    			this.worker.interrupt();
    			worker = null;
    		}
    	}
    	
    	setCommand(CMD_STOP);//把已经启动的线程终止掉
    	
    	runCommand();
		if(modem != null){
			modem.disconnect();
	    	modem = null;
		}
    	
    }
    
    /**
     * Only records the command; it runs at the next runCommand, including the call at the end of
     * initModem.
     */
    public void setCommand( final int commandId){
    	this.runCommand = commandId;
    }

    //Open XDSL
    public boolean initModem() {
    	
    	// Posts InitJustStart, then disconnects any previous session before connecting. A failed
    	// login posts InitError. An interrupt returns false without posting anything. Any other
    	// exception leaves modem null, which leads to the "reason unknown" InitError.
    	sendReport( MSG_REPORT_ID, DataKind.Report.getIdentify(), ReportKind.InitJustStart.getIdentify(), null );

    	modem =  ModemDriver.forVendor("Conexant");
    	modem.disconnect();

		try{
			if (!modem.connect()) {
				sendReport( MSG_REPORT_ID, DataKind.Report.getIdentify(), ReportKind.InitError.getIdentify(), new XdslException("Login fault","").toBundleList() );
				modem.disconnect();
				modem = null;
				return false;
			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
			modem = null;
			XdslLog.logDebug("PhyServer", "initSocket:PhyServer初始化线程检测到Interrupt，退出");
			return false;
		}catch (Exception e) {
			e.printStackTrace();
			modem.disconnect();
			modem = null;
		}

		

    	if(modem == null){
			sendReport( MSG_REPORT_ID, DataKind.Report.getIdentify(), ReportKind.InitError.getIdentify(), new XdslException("Xdsl init fault,reason unknown", "").toBundleList() );
			return false;    		
    	}
		sendReport( MSG_REPORT_ID, DataKind.Report.getIdentify(), ReportKind.InitSuccess.getIdentify(), null );
    	
		// On success, the stored command (normally CMD_INIT) starts the clock and commander
		// threads.
		runCommand();
		
		return true;
    }



    /**
     * Starts a new worker only when none is alive, so calls made during a connection attempt are
     * ignored.
     */
    public void  startThread(){
    	if(worker==null || !worker.isAlive()){
    		worker  = new Thread(this, "PhyServer.initSocket");
    		worker.start();
    	}
    }
    
    public void runCommand(){
    	this.handleCommand(runCommand);
    }
    
	//开启线程
	@Override
	public void run() {
		//清理缓存
		DslDataFactory.resetAll();
    	//清理缓存
		commanderThread.firstRun = true;
		// Makes the commander's next pass repeat the first-run sweep and treat the line as
		// inactive, so activations are counted from zero.
		commanderThread.needsRefresh = true;
		commanderThread.wasActive = false;
		pvcThread.needsRefresh = true;
		activeTimes = 0;

		if(dslConfigCache != null)
			dslConfigCache.clear();
		if(dslParamsCache != null)
			dslParamsCache.clear();
		if(dslStatsCache != null)
			dslStatsCache.clear();
		if(dslRouteCache!=null)
			dslRouteCache.clear();
		if(pvcCache != null)
			pvcCache.clear();

		// Blocks this worker until connect finishes, then dispatches the stored command.
		initModem();
	}	
}
