/*
 * Opens a document named by a button's target from the configured documents folder; the launcher
 * registers it as the /link.cmd button command. The no-argument constructor builds the folder from
 * the working directory plus doc.dir, so the configuration must be loaded first. execute joins
 * folder and target and hands the file to showPdf. showPdf either runs the configured viewer
 * executable or asks the platform to open the file, falling back to the configured viewer.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

public class GePPOpenLinkAction extends Action implements ButtonCommand{

	private String directory= null;
	
	public GePPOpenLinkAction (String name){		
		super(name);
	}
	
	public GePPOpenLinkAction(){
		super("");
		// new File("").getAbsolutePath() gives the working directory; e.g. working directory /app
		// and doc.dir docs give /app/docs.
		this.directory = new StringBuffer().append(new java.io.File("").getAbsolutePath()).append(File.separator)
		.append(TaxmeConfig.getString("doc.dir")).toString();
	}
	
	
	public void run()
	{
		System.out.println("Open link");
	}	
	
	/** 
	 * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#init(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
	 */
	public void init(IButtonItem buttonDTO){
		System.out.println("init");
	}

	/** 
	 * @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#execute(ch.fendenix.tax.common.presentation.cd.items.IButtonItem)
	 */
	public void execute(IButtonItem buttonDTO){
		String target = buttonDTO.getTarget();
		System.out.println("execute");
		// With the example above and target Guide.pdf, this is /app/docs/Guide.pdf.
		File file = new File(new StringBuffer().append(this.directory).append(File.separator).append(target).toString());
		try
		{
			showPdf(file);
		}
		catch (Exception e)
		{
		}		
	}
	
	private void showPdf(File file) throws Exception
	{		
		// With acroread.path.use set, the configured executable is checked for existence and then
		// run with the file's absolute path as its single argument.
		if(TaxmeConfig.getBoolean("acroread.path.use"))
		{
			String path = TaxmeConfig.getString("acroread.path");
			if(!new File(path).exists())
				throw new Exception("PDF Viewer not found");
			try
			{
				Runtime.getRuntime().exec(new String[] { path, file.getAbsolutePath() });
			}
			catch(IOException e)
			{
				throw new Exception("can't launch PDF Viewer",e);
			}
		}else
		{
			// Program.launch returns false when the platform cannot open the file. Then, if the
			// configured viewer exists, acroread.path.use is set and showPdf is called again;
			// otherwise an exception is thrown.
			if(!Program.launch(file.getAbsolutePath()))
			{										
				if(!new File(TaxmeConfig.getString("acroread.path")).exists())
					throw new Exception("can't launch PDF Viewer");
				else
				{
					TaxmeConfig.setValue("acroread.path.use","true");
					showPdf(file);								
				}
				
			}							
		}
	}	
}
