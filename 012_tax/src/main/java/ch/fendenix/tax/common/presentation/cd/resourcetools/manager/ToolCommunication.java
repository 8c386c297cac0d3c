/*
 * Opens the help-authoring tools for a caller that implements IToolCommunicationGui, through one
 * shared, lazily created instance. Each manage method except manageHtmlEditorSet first returns
 * silently when the callback is null or reports its tool as disabled. It then either runs a modal
 * dialog to completion or launches the external HTML editor and waits for it to exit. Afterwards
 * it asks the callback to refresh what may have changed: the tree structures after the index and
 * tree dialogs, and the current HTML after an edit.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools.manager;

import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.html.HTMLEditorPathGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.index.IndexGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.mapping.HelpMappingGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.mapping.ShortHelpMappingOnControlsGui;
import ch.fendenix.tax.common.presentation.cd.resourcetools.treestructure.TreeStructureGui;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ToolCommunication {
    /**
     * Created by the first getInstance call; every later call returns the same object.
     */
    private static ToolCommunication current = null;
    /**
     * Passed as the parent shell to the index and tree-structure dialogs; the other dialogs take
     * their shell from the callback instead.
     */
    private Shell parentShell = null;
    
    /**
     * Get singleton Instance of this class
     * @return singleton
     */
    public static ToolCommunication getInstance()
    {
        if  (current == null)
        {
            current = new ToolCommunication();
        }
        
        return current; 
    }
    
    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private ToolCommunication()
    {
    }
    
    public void manageHelpIndex(IToolCommunicationGui callback)
    {
        if (callback == null || !callback.toolIsHelpIndexEnabled())
        {
            return;
        }
        IndexGui index = new IndexGui(parentShell, callback);
        // With blocking on, open runs the event loop and returns only after the user closes the
        // dialog, so the close and refresh below run after editing is finished.
        index.setBlockOnOpen(true);
        index.create();
        index.open();
        index.close();
        callback.toolRefreshTreeSructures();
    }

    public void manageHelpMapping(IToolCommunicationGui callback)
    {
    	if (callback == null || !callback.toolIsHelpMappingEnabled())
        {
            return;
        }
        
        // This dialog takes its shell from the callback, and no refresh follows here because its
        // own OK handler saves the mapping and refreshes the caller.
        HelpMappingGui helpMappingGui = new HelpMappingGui(callback);
        helpMappingGui.setBlockOnOpen(true);
        helpMappingGui.create();
        helpMappingGui.open();
        helpMappingGui.close();
    }  

    public void manageShortHelpMappingOnControls(IToolCommunicationGui callback, String controlID)
    {
    	// Guarded by the same help-mapping flag as manageHelpMapping; controlID is handed to the
    	// dialog unchanged.
    	if (callback == null || !callback.toolIsHelpMappingEnabled())
        {
            return;
        }
        
        ShortHelpMappingOnControlsGui shortHelpMappingOnControlsGui = new ShortHelpMappingOnControlsGui(callback, controlID);
        shortHelpMappingOnControlsGui.setBlockOnOpen(true);
        shortHelpMappingOnControlsGui.create();
        shortHelpMappingOnControlsGui.open();
        shortHelpMappingOnControlsGui.close();
    }  
    
    public void manageHelpTreestructure(IToolCommunicationGui callback)
    {
        if (callback == null || !callback.toolIsHelpTreestructureEnabled())
        {
            return;
        }
        TreeStructureGui helpTreeStructure = new TreeStructureGui(parentShell, callback);
        helpTreeStructure.setBlockOnOpen(true);
        helpTreeStructure.create();
        helpTreeStructure.open();
        helpTreeStructure.close();
        callback.toolRefreshTreeSructures();
    }
    
    public void manageHtmlEditOnMainHelp(IToolCommunicationGui callback)
    {
    	if (callback == null || !callback.toolIsHtmlEditOnMainHelpEnabled())
    	{
    		return;
    	}
    	// A missing editor or file name shows a message, while an empty file name, checked next,
    	// returns without one.
    	if (callback.toolGetFullHtmlEditorName() == null || callback.toolGetCurrentMainHelpFileName() == null)
    	{
    		MessageDialog.openInformation(callback.getCallBackShell(), "Error", 
    				"Please make sure a valid HTML editor has been defined and the HTML-Document you wish to edit is visible");
            return;
    	}
    	if (callback.toolGetCurrentMainHelpFileName().equals(""))
    	{
    		return;
    	}
    		
		try 
		{
			// The path is built as directory + language + "/" + file. For example, "help/" + "de"
			// + "/" + "a.html" gives "help/de/a.html". The directory value must already end with a
			// separator. The editor name and the path are passed as separate arguments, so spaces
			// in either of them are kept.
			String[] command = { callback.toolGetFullHtmlEditorName(), callback.toolGetCurrentMainHelpDirectory() 
					+ callback.toolGetCurrentLanguage() + "/" + callback.toolGetCurrentMainHelpFileName() };
			Process process = Runtime.getRuntime().exec(command);
			try 
			{
				// Waits for the editor process to exit, so this call blocks the calling thread for
				// the whole edit; the refresh below then reloads the edited file.
				process.waitFor();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		// Runs even when launching or waiting failed, because the exceptions above are only
		// printed.
		callback.toolRefreshCurrentHTML();
    	
    }
    
    public void manageHtmlEditOnShortHelp(IToolCommunicationGui callback)
    {
    	if (callback == null || !callback.toolIsHtmlEditOnShortHelpEnabled())
    	{
    		return;
    	}
    	// Unlike the main-help path, the full file name is used as it is, and an empty name is not
    	// filtered out.
    	if (callback.toolGetFullHtmlEditorName() == null || callback.toolGetCurrentFullHTMLFileName() == null)
    	{
    		MessageDialog.openInformation(callback.getCallBackShell(), "Error", 
    				"Please make sure a valid HTML editor has been defined and the HTML-Document you wish to edit is visible");
            return;
    	}
    		
		try 
		{
			String[] command = { callback.toolGetFullHtmlEditorName(), callback.toolGetCurrentFullHTMLFileName() };
			Process process = Runtime.getRuntime().exec(command);
			try 
			{
				process.waitFor();
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		callback.toolRefreshCurrentHTML();
    	
    }
    
    public void manageHtmlEditorSet(IToolCommunicationGui callback)
    {
    	// Has no null or enabled check and no refresh afterwards, unlike the other manage methods.
    	HTMLEditorPathGui htmlEditorPathGui = new HTMLEditorPathGui(callback);
        htmlEditorPathGui.setBlockOnOpen(true);
    	htmlEditorPathGui.create();
        htmlEditorPathGui.open();
        htmlEditorPathGui.close();
    }
}
