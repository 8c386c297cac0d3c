/*
 * Shows the attachments of a tax file in a three-column table and lets the user open, add, delete
 * and comment on them. createDialogArea builds the table and a row of five buttons. Each button
 * handler calls into the TaxFile and then reloads the table through retrieveAttachments, whose
 * list feeds MyContentProvider and MyLabelProvider. The open, delete and comment buttons start
 * disabled and are enabled by a table selection. Each action that reloads the table disables them
 * again. setTaxFile must be called before the dialog area is created, because building the table
 * reads the attachments at once.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.TaxmeButton;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.presentation.common.util.TaxFileAttachment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DossierDialog extends TaxmeTitleAreaDialog {

	private static final Logger LOG = LoggerFactory.getLogger(DossierDialog.class);
	
	/**
	 * Source and target of every attachment operation. It is read when the dialog area is built
	 * and in each button handler, so it must be set before the dialog opens.
	 */
	private TaxFile taxFile;
	
	public DossierDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public void setTaxFile(TaxFile taxFile) {
		this.taxFile = taxFile;
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The same translated key is used again for the title area in createDialogArea.
        shell.setText(Messages.configurableTranslate("title.dialog.dossier"));
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
	protected Control createDialogArea(Composite parent) {
        setTitle(Messages.configurableTranslate("title.dialog.dossier"));
        
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = true;
        
        // One layout object is set on both the shell and the panel, giving each a single column.
        // The button row, created later as a child of the shell, is laid out in that column as
        // well.
        getShell().setLayout(layout);
        panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// A fixed hint of 500 by 100 pixels sizes the table; the three columns below (200 + 100 +
		// 200) add up to exactly that width.
		data.widthHint = 500;
		data.heightHint = 100;
        final TableViewer tbv = new TableViewer(panel,SWT.BORDER | SWT.FULL_SELECTION | SWT.RESIZE);
        tbv.getTable().setLayoutData(data);
        tbv.setContentProvider(new MyContentProvider());
        tbv.setLabelProvider(new MyLabelProvider());
        
        TableColumn column = new TableColumn(tbv.getTable(), SWT.LEFT);
        column.setText(Messages.configurableTranslate("table.dialog.dossier.name"));
        column.setWidth(200);
        
        column = new TableColumn(tbv.getTable(), SWT.RIGHT);
        column.setText(Messages.configurableTranslate("table.dialog.dossier.size"));
        column.setWidth(100);
        
        column = new TableColumn(tbv.getTable(), SWT.LEFT);
        column.setText(Messages.configurableTranslate("table.dialog.dossier.comment"));
        column.setWidth(200);
        
        
        // retrieveAttachments returns an empty list when reading fails, so the table then shows no
        // rows instead of the dialog failing.
        tbv.setInput(retrieveAttachments());
        
        tbv.getTable().setHeaderVisible(true);
        
        // The button row is parented to the shell, not to the panel returned at the end; its five
        // equal-width columns hold the five buttons in creation order.
        Composite composite =  new Composite (getShell(), SWT.NONE);
        data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        composite.setLayoutData(data);
        layout = new GridLayout();
        layout.numColumns = 5;
        layout.makeColumnsEqualWidth = true; 
        composite.setLayout(layout);
        data = new GridData(GridData.FILL_BOTH);
        final TaxmeButton buttonOpen = new TaxmeButton(composite, SWT.NONE);
        buttonOpen.setLayoutData(data);
        data = new GridData(GridData.FILL_BOTH);
        final TaxmeButton buttonInsert = new TaxmeButton(composite, SWT.NONE);
        buttonInsert.setLayoutData(data);
        data = new GridData(GridData.FILL_BOTH);
        final TaxmeButton buttonDelete = new TaxmeButton(composite, SWT.NONE);
        buttonDelete.setLayoutData(data);
        data = new GridData(GridData.FILL_BOTH);
        final TaxmeButton buttonComment = new TaxmeButton(composite, SWT.NONE);
        buttonComment.setLayoutData(data);
        data = new GridData(GridData.FILL_BOTH);
        final TaxmeButton buttonClose = new TaxmeButton(composite, SWT.NONE);
        buttonClose.setLayoutData(data);
        
        // Any selection enables the three actions that work on one row; they stay enabled until a
        // handler disables them.
        tbv.getTable().addSelectionListener(new SelectionListener(){
            public void widgetSelected(SelectionEvent event) {
            	buttonDelete.setEnabled(true);
            	buttonOpen.setEnabled(true);
            	buttonComment.setEnabled(true);
            }

            public void widgetDefaultSelected(SelectionEvent event) {
                
            }
        });
        
        buttonOpen.setText(Messages.configurableTranslate("button.dialog.dossier.open"));
        buttonOpen.setEnabled(false);
        buttonOpen.addSelectionListener(new SelectionListener(){
           public void widgetSelected(SelectionEvent event){
               String selectedFilePath;
        	try {
                // Maps the selected row back to its TaxFileAttachment and asks the tax file for a
                // File under that name; an IOException is logged and the launch is skipped.
                selectedFilePath = taxFile.getAttachmentFile(((TaxFileAttachment)tbv.getElementAt(tbv.getTable().getSelectionIndex())).getFileName()).getAbsolutePath();
            } catch (IOException e) {
                LOG.error("Cannot retrieve path to selected file", e);
                return;
            }
        	// Hands the absolute path to the operating system, which opens it with the program
        	// associated with its file type.
        	Program.launch(selectedFilePath);
           }
           
           public void widgetDefaultSelected(SelectionEvent event) {
               
           }
        });
        
        buttonInsert.setText(Messages.configurableTranslate("button.dialog.dossier.insert"));
        buttonInsert.addSelectionListener(new SelectionListener(){
           public void widgetSelected(SelectionEvent event){
                FileDialog dialogInsert = new FileDialog(getShell(),SWT.OPEN);
                // open returns null when the user cancels, and then nothing changes.
                String fileName = dialogInsert.open();
                
                if (fileName != null){
                    try {
    					// A newly inserted attachment starts with an empty comment.
    					taxFile.putAttachmentFile(new File(fileName), "");
    				} catch (IOException e) {
    					LOG.error("Failed to put attachment in tax file", e);
    				}
    				// Reached even when storing failed. Setting a new input clears the table
    				// selection, so the row buttons are disabled to match.
    				buttonDelete.setEnabled(false);
    				buttonOpen.setEnabled(false);
    				buttonComment.setEnabled(false);
    				tbv.setInput(retrieveAttachments());
                }
           }
           
           public void widgetDefaultSelected(SelectionEvent event) {
               
           }
        });
        
        buttonDelete.setText(Messages.configurableTranslate("button.dialog.dossier.delete"));
        buttonDelete.setEnabled(false);
        buttonDelete.addSelectionListener(new SelectionListener(){
           public void widgetSelected(SelectionEvent event){
               
        	// Asks a yes/no/cancel question given by a message key; any answer other than 0 leaves
        	// the attachment in place.
        	int answer = DialogUtil.showYesNoCancelDialog("message.dialog.dossier.delete");
            
               // 0 is the index of the "yes" answer
               if(answer == 0){
            	   try {
        			// Removes the attachment by the file name of the selected row.
        			taxFile.removeAttachment(((TaxFileAttachment)tbv.getElementAt(tbv.getTable().getSelectionIndex())).getFileName());
        		} catch (IOException e) {
        			LOG.error("Failed to delete attachment from tax file", e);
        		}
               	buttonDelete.setEnabled(false);
            	buttonOpen.setEnabled(false);
            	buttonComment.setEnabled(false);
                tbv.setInput(retrieveAttachments());
              
               }
           }
           
           public void widgetDefaultSelected(SelectionEvent event) {
           }
        });
        
        buttonComment.setText(Messages.configurableTranslate("button.dialog.dossier.add"));
        buttonComment.setEnabled(false);
        buttonComment.addSelectionListener(new SelectionListener(){
           public void widgetSelected(SelectionEvent event){
               
               // The comment editor is a separate child shell built by hand, with its own pair of
               // buttons instead of the shared dialog helpers.
               final Shell commentDialog = new Shell(getShell(),SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
               // Runs this class's shell setup, including the superclass part, on the new shell;
               // the title it sets is replaced on the next line.
               configureShell(commentDialog);
               
               commentDialog.setLayout(new GridLayout(1, true));
               commentDialog.setSize(500,160);
               commentDialog.setText(Messages.configurableTranslate("title.dialog.dossier.comment"));
               Label title = new Label(commentDialog,SWT.NONE);
               title.setText(Messages.configurableTranslate("title.dialog.dossier.comment"));
               final Text comment = new Text(commentDialog,SWT.BORDER | SWT.RESIZE);
               // Captured once when the editor opens, so the Yes handler writes to this attachment
               // even if the table selection changes meanwhile.
               final TaxFileAttachment fileToOpen = ((TaxFileAttachment)tbv.getElementAt(tbv.getTable().getSelectionIndex()));
               Composite composite =  new Composite(commentDialog, SWT.NONE);
               GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
               data.heightHint = 50;
               data.widthHint = 450;
               composite.setLayoutData(data);
               
               // An attachment without a comment shows a translated placeholder, which becomes its
               // comment if Yes is pressed without editing.
               if (fileToOpen.getComment() != null){
                   comment.setText(fileToOpen.getComment());
               } else {
                   comment.setText(Messages.configurableTranslate("text.dialog.dossier.comment"));
               }
               // The same GridData instance, 450 by 50, is given to both the text field and the
               // button composite.
               comment.setLayoutData(data);
               GridLayout layout = new GridLayout(2, true); 
               composite.setLayout(layout);
               
               data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
               final TaxmeButton buttonYes = new TaxmeButton(composite, SWT.NONE);
               buttonYes.setLayoutData(data);
               data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
               final TaxmeButton buttonNo = new TaxmeButton(composite, SWT.NONE);
               buttonNo.setLayoutData(data);
              
               buttonYes.setText(Messages.configurableTranslate("button.dialog.dossier.yes"));
               buttonNo.setText(Messages.configurableTranslate("button.dialog.dossier.no"));
               
               // Shell.open does not block, so the listeners added below are in place before the
               // user can press either button.
               commentDialog.open();
               
               
               buttonYes.addSelectionListener(new SelectionListener(){
                  public void widgetSelected(SelectionEvent event){
                	  try {
            			// Stores the edited text under the captured file name; on failure the
            			// error is logged and the editor still closes and the table reloads.
            			taxFile.setComment(fileToOpen.getFileName(), comment.getText());
        			} catch (IOException e) {
        				LOG.error("Failed to set comment on tax file", e);
        			}
                      commentDialog.close();
                      buttonOpen.setEnabled(false);
                      buttonComment.setEnabled(false);
                      buttonDelete.setEnabled(false);
                      tbv.setInput(retrieveAttachments());
                  }
                  
                  public void widgetDefaultSelected(SelectionEvent event) {
                  }
               });
               
               buttonNo.addSelectionListener(new SelectionListener(){
                  public void widgetSelected(SelectionEvent event){
                      // Cancelling disables the row buttons without reloading the table; selecting
                      // a row again re-enables them.
                      buttonOpen.setEnabled(false);
                      buttonComment.setEnabled(false);
                      buttonDelete.setEnabled(false);
                      commentDialog.close();
                  }
                  
                  public void widgetDefaultSelected(SelectionEvent event) {
                  }
               });
           }
           
           public void widgetDefaultSelected(SelectionEvent event) {
               
           }
        });
        
        buttonClose.setText(Messages.configurableTranslate("button.dialog.dossier.close"));
        buttonClose.addSelectionListener(new SelectionListener(){
           public void widgetSelected(SelectionEvent event){
               // Closes the whole dialog, taking the place of the standard buttons that
               // createButtonBar suppresses.
               getShell().close();
           }
           
           public void widgetDefaultSelected(SelectionEvent event) {
               
           }
        });
	    
        
		return panel;
	}
	
	/**
	 * Every reload goes through here. A read failure is logged and yields an immutable empty list,
	 * so the table simply shows no rows.
	 */
	private List<TaxFileAttachment> retrieveAttachments() {
		List<TaxFileAttachment> attachments;
		try {
			attachments = taxFile.getAttachments();
		} catch (IOException e) {
			LOG.error("Failed to read tax file attachment assume empty", e);
			attachments = Collections.emptyList();
		}
		return attachments;
	}
	
    @Override
	protected Control createButtonBar(Composite parent) {
        // Returning null leaves out the default OK and Cancel buttons; the button row built in
        // createDialogArea takes their place.
        return null;
    }
	
	/**
	 * Expects the viewer input to be a List, as retrieveAttachments supplies, and returns its
	 * elements as an array. The lifecycle methods are empty because it holds no state.
	 */
	public static class MyContentProvider implements IStructuredContentProvider {
		    
		    /* (non-Javadoc)
		     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		     */
		    @Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		    }
		    
		    /* (non-Javadoc)
		     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		     */
		    @Override
			public void dispose() {
		    }
		    
		    /* (non-Javadoc)
		     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		     */
		    @Override
			public Object[] getElements(Object input) {
				return ((List<?>)input).toArray();
		    }
		}
	
	/**
	 * Content provider for a File input whose rows are the entries of that directory. listFiles
	 * returns null when the input is not a directory or cannot be read, and that case becomes an
	 * empty array.
	 */
	public static class FileTableContentProvider extends Object implements IStructuredContentProvider{
	  
		@Override
		  public Object[] getElements(Object element) {
			Object[] kids = null;		 
			kids =((File)element).listFiles();
			return kids == null ? new Object[0] : kids;
		  }
		  
		  @Override
		  public void dispose() { }
		 
		  @Override
		  public void inputChanged(Viewer viewer, Object oldObject, Object newObject) { }
	}
	
	/**
	 * Supplies the text for the name, size and comment columns by index 0, 1 and 2. Other indexes
	 * give an empty string, and no column has an image.
	 */
	public static class MyLabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			TaxFileAttachment myFile = (TaxFileAttachment)element;
			if(columnIndex == 0){
				return myFile.getFileName();
			} else if (columnIndex == 1){
				// If getSize returns an integral byte count, this shows whole kilobytes: 1500
				// bytes gives 1 KB, and anything under 1024 bytes gives 0 KB.
				return  (myFile.getSize() / 1024) + " KB";
			} else if (columnIndex == 2){
				return myFile.getComment();
			} else {
				return "";
			}	
		}

		@Override
		public void addListener(ILabelProviderListener listener) { }

		@Override
		public void dispose() { }

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// No property change asks for a relabel and listeners are not kept, so labels change
			// only when the viewer input is set again.
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {}
	}
	

}
