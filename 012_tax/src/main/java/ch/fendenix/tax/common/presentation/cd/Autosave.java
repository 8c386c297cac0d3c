/*
 * Runs a background thread that, after each fixed pause, saves the current tax session into a
 * folder below the user's home. startAutosave reads the pause and folder from TaxmeConfig, stops
 * any thread already running and starts a new one; stopAutosave interrupts it. Both the save and
 * the interrupt lock on the class, so an interrupt waits for a running save to finish and then
 * ends the loop at the next sleep. Each save fills slots named prefix_1 to prefix_5 and, once five
 * matching files exist, overwrites the oldest of them.
 */
package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Autosave is a Thread that calls autosave() on
 * TmoSessionImpl in a regular interval. The maximum
 * of autosave files (5) are distributed equally
 * to outlive overwriting valid savefiles if system crashes.
 */
public class Autosave implements Runnable
{
    
    private static final Logger log = Logger.getLogger(Autosave.class);
    /**
     * The one running autosave thread, shared by all static calls; null when none runs.
     */
    private static Thread autosaveThread = null;
    /**
     * Pause in milliseconds passed to Thread.sleep before each save.
     */
    private long autosaveInterval = 0l;
    private String autosaveDir = null;
    
    /**
     * @param autosaveInterval
     * @param autosaveDir
     */
    public Autosave(long autosaveInterval, String autosaveDir)
    {
        this.autosaveInterval = autosaveInterval;
        this.autosaveDir = autosaveDir;
    }
    
    public static void startAutosave()
    {
        // Stopping first keeps at most one thread alive, even when no folder is configured and no
        // new thread starts.
        stopAutosave();
        
        String sAutosaveInterval = TaxmeConfig.getString("autosave.interval");
        long lAutosaveInterval = 30000l;
        
        try
        {
	        // A missing key also throws NumberFormatException here, so both a missing and a
	        // non-numeric value keep the 30000 ms default.
	        lAutosaveInterval = Long.valueOf(sAutosaveInterval).longValue();
	    } catch (NumberFormatException nfe)
	    {
		    nfe.printStackTrace();
	    }
	    
	    String sAutosaveDir = TaxmeConfig.getString("autosave.savedir");
	    if(sAutosaveDir == null)
	    {
	        return;
	    }
	
	    autosaveThread = new Thread(
	        new Autosave(lAutosaveInterval, sAutosaveDir)
	    );
	    autosaveThread.start();
	}
	
	public static void stopAutosave()
	{
	    if (autosaveThread != null)
	    {
		    synchronized(Autosave.class)
		    {
		        // Taking the class lock means the interrupt waits for a running doAutosave to
		        // finish; if it arrives between saves, the next sleep sees the interrupt flag and
		        // throws at once.
		        autosaveThread.interrupt();
		    }
		    autosaveThread = null;
		}
    }
    
	public void run()
	{
	    while(true)
	    {
	        try
	        {
	            // The first save happens only after a full pause, not when the thread starts.
	            Thread.sleep(this.autosaveInterval);
	        	synchronized(Autosave.class)
	        	{
	        	    doAutosave();
	        	}
	        } catch (InterruptedException ie)
	        {
	            log.debug("Autosaving has been interrupted");
	            break;
	        }
	    }
	}
	
	/**
	 * Saves the current session into the autosave directory.
	 * Only the newest 5 autosave files are guaranteed
	 * to exist.
	 */
	private void doAutosave()
	{
	    try
	    {
		    // Any failure in this block, such as a missing session, is logged below and the thread
		    // keeps running for the next round.
		    DvbTaxCdSession session = TaxmeController.getInstance().getTmoSession();
	        String autosavePrefix = TaxFileConfig.getInstance().getAutosavePrefix(
		        session.getDataModel());
	        // Without a prefix for the current data model, this round saves nothing.
	        if(autosavePrefix == null)
	        {
	            return;
	        }
	        log.debug("Start autosaving");
	        // collect all autosavefiles
	        File[] autosaveFiles = getAutosaveDir().listFiles();
	        File autosaveFile = null;
	        String autosaveFilename = null;
	        long autosaveLastModified = 0l;
	        long autosaveLastModifiedCompare = 0l;
	        // search the oldest file
	        int autosaveFileCounter = 0;
	        String newAutosaveFilename = null;
	        for (int i = 0; i < autosaveFiles.length; i++)
	        {
	            autosaveFile = autosaveFiles[i];
	            autosaveFilename = autosaveFile.getName();
	            // Only files starting with the prefix count as autosaves, and only they can be
	            // chosen for overwriting.
	            if(autosaveFilename.startsWith(autosavePrefix))
	            {
	                autosaveFileCounter++;
		            autosaveLastModified = autosaveFile.lastModified();
		            // most surely this file is the first one which we encounter
		            if( (autosaveLastModifiedCompare == 0) || 
		                (autosaveLastModified < autosaveLastModifiedCompare) )
		            {
		                autosaveLastModifiedCompare = autosaveLastModified;
		                newAutosaveFilename = autosaveFilename;
		            }
	            }
	        }
	        // Adds one for the file about to be written. Example: with 2 matching files the
	        // counter becomes 3 and the name is prefix_3 plus the suffix; with 5 files it becomes
	        // 6 and the oldest file is reused.
	        autosaveFileCounter++;
	        // set the file to be overwritten
	        // if there are already 5
	        if(autosaveFileCounter > 5)
	        {
	            // newAutosaveFilename refers to the oldest
	        } else
	        {
	            newAutosaveFilename = new StringBuffer(autosavePrefix)
	            	.append("_").append(String.valueOf(autosaveFileCounter))
	            	.append(TaxFileConfig.getInstance().getAutosaveSuffix())
		            .toString();
	        }
	        
	        File newAutosaveFile = new File(getAutosaveDir(), 
		            newAutosaveFilename);
	        session.autosave(newAutosaveFile);
	        log.debug("Autosaving done");
	    } catch (Exception e)
	    {
	        log.error("Autosave failed", e);
	    }
	}
	
	public File getAutosaveDir()
	{
	    // The configured folder is resolved below user.home and created if missing, on each call.
	    File dir = new File(System.getProperty("user.home"), autosaveDir);
	    if(! dir.exists())
	    {
	        dir.mkdirs();
	    }
	    return dir;
	}
	
}
