package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;

import org.eclipse.swt.program.Program;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action for opening links
 *
 */
public class ButtonOpenLinkAction extends ActionBase implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(ButtonOpenLinkAction.class);

	private final String url;

	private boolean translate = false;

	public ButtonOpenLinkAction(String url) {
		super("button.open.link", null, "icon.link.www");
		this.url = url;
	}

	public ButtonOpenLinkAction(String url, boolean translate) {
		super("button.open.link", null, "icon.link.www");
		this.translate = translate;
		this.url = url;
	}

	/**
	 * Link with its own label and icon, e.g. for a custom menu.
	 *
	 * @param name      message key of the label
	 * @param iconName  key of the icon in the image registry, may be null
	 * @param translate the url is a message key
	 */
	public ButtonOpenLinkAction(String name, String url, String iconName, boolean translate) {
		super(name, null, iconName);
		this.translate = translate;
		this.url = url;
	}

	@Override
	public void run() {
		doAction();
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		doAction();
	}

	@Override
	public void init(IButtonItem buttonDTO) {
		// nothing todo
	}

	public void doAction() {
		try {
			// When translate is set, the URL is resolved again on each launch, so a changed
			// translation takes effect without rebuilding the action.
			Program.launch(getUrl());
		} catch (Exception e) {
			LOG.error("Error on launching URL " + getUrl() + ": ", e);
		}
	}

	/**
	 * With translate set, url is used as a message key, not as an address.
	 */
	private String getUrl() {
		if (translate) {
			return Messages.configurableTranslate(url);
		}
		return url;
	}

}
