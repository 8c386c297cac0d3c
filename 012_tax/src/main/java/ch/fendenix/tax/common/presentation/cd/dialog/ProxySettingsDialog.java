/*
 * Lets the user view and change the proxy settings. The dialog area is prefilled from the
 * configuration that ConnectionUtil returns. On OK the entered values are written into the
 * ProxyConfig passed in through setProxyConfig, and the caller reads it back with getProxyConfig.
 * The host and port fields are enabled only while the checkbox is ticked. An unparsable port shows
 * an error and keeps the dialog open.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.ConnectionUtil;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.ProxyConfig;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Dialog mit dem die Parameter für einen Proxy Server eingegeben
 * und auch wieder verändert werden können.
 * </p>
 */
public class ProxySettingsDialog extends TitleAreaDialog {

	/**
	 * All widgets are created in createDialogArea and stay null until then.
	 */
	private Label labelHost = null;
	private Label labelPort = null;
	private Button buttonEnabled = null;
	private Text textHost = null;
	private Text textPort = null;
	
	/**
	 * okPressed writes into this object but the dialog never creates it, so setProxyConfig must be
	 * called before the user can press OK.
	 */
	private ProxyConfig proxyConfig = null;
	
	public ProxySettingsDialog(Shell parentShell) {
		super(parentShell);
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("title.proxy.conf")); //$NON-NLS-1$
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.getString("title.proxy.conf")); //$NON-NLS-1$
		setMessage(Messages.getString("label.proxy.conf.message")); //$NON-NLS-1$
		Composite panel = new Composite(parent, SWT.NONE);
		// The grid has two columns: the checkbox spans both, and each label sits to the left of
		// its text field. Converting DLUs scales the margins with the dialog font.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
			| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
        
		// Button "Proxy enabled"
		buttonEnabled = new Button(panel, SWT.CHECK);
		buttonEnabled.setText(Messages.getString("label.proxy.conf.enabled", buttonEnabled)); //$NON-NLS-1$
		GridData ldButton = new GridData(GridData.FILL_HORIZONTAL);
		ldButton.horizontalSpan = 2;
		buttonEnabled.setLayoutData(ldButton);
		
		// Text Boxen
		labelHost = new Label(panel, SWT.NONE);
		labelHost.setText(Messages.getString("label.proxy.conf.host", labelHost)); //$NON-NLS-1$
		textHost = new Text(panel, SWT.BORDER);
		GridData ldText1 = new GridData(GridData.FILL_HORIZONTAL);
		textHost.setLayoutData(ldText1);
		labelPort = new Label(panel, SWT.NONE);
		labelPort.setText(Messages.getString("label.proxy.conf.port", labelPort)); //$NON-NLS-1$
		textPort = new Text(panel, SWT.BORDER);
		GridData ldText2 = new GridData(GridData.FILL_HORIZONTAL);
		textPort.setLayoutData(ldText2);
		
		// aktuelle Werte holen
		ProxyConfig conf = ConnectionUtil.getProxyConfig();
		// A null config leaves the box unticked and both fields empty. A port of 0 counts as unset
		// and leaves the port field blank, matching okPressed, which stores 0 for an empty port
		// while the proxy is disabled.
		if (conf != null) {
			buttonEnabled.setSelection(conf.isProxyEnabled());
			if (conf.getHost() != null) {
				textHost.setText(conf.getHost());
			}
			if (conf.getPort() != 0) {
				textPort.setText(Integer.toString(conf.getPort()));
			}
		}
		
		// This must run after the prefill so the fields follow the loaded checkbox value. The
		// listener below repeats it on every toggle.
		setFieldsState();
		
		buttonEnabled.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent ev) {
				setFieldsState();
			}
		});
		
		// Focus goes to the host field only when it is editable; otherwise it goes to the
		// checkbox.
		if (buttonEnabled.getSelection()) {
			textHost.setFocus();
		} else {
			buttonEnabled.setFocus();
		}
		
		return panel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		try {
			// An empty port with the proxy disabled is taken as 0 (unset). Otherwise an empty or
			// non-numeric port throws here, before anything is written into the object; the error
			// is shown and the dialog stays open.
			String portText = textPort.getText();
			int port = (!buttonEnabled.getSelection() && portText.length() == 0) ? 0 : Integer.parseInt(portText);
			// Info in das Objekt übertragen
			proxyConfig.setProxyEnabled(buttonEnabled.getSelection());
			// The host is stored as typed, even an empty string, and even while the proxy is
			// disabled.
			proxyConfig.setHost(textHost.getText());
			proxyConfig.setPort(port);
			// Dialog schliessen
			close();
		} catch (NumberFormatException nfe) {
			DialogUtil.showErrorDialog(Messages.getString("error.proxy.config.port")); //$NON-NLS-1$
		}
	}

	/**
	 * The reference is stored and changed in place by okPressed, so the caller's object holds the
	 * new values after OK. Cancel leaves it untouched.
	 */
	public void setProxyConfig(ProxyConfig proxyConfig) {
		this.proxyConfig = proxyConfig;
	}
	
	public ProxyConfig getProxyConfig() {
		return proxyConfig;
	}
	
	/**
	 * Disabling only greys the fields out: their text is kept and is still written on OK.
	 */
	private void setFieldsState() {
		textHost.setEnabled(buttonEnabled.getSelection());
		textPort.setEnabled(buttonEnabled.getSelection());
	}

}
