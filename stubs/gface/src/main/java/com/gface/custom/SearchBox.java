/*
 * Stand-in for com.gface.custom.SearchBox, an outside SWT widget (a combo box that finds an entry
 * while one types) that is served by no package registry. Only the members that ComboboxPart calls:
 * it is an SWT Combo whose typed text is completed to the first entry starting with it, else to the
 * first containing it; a search that changes the chosen entry is reported to the selection listeners
 * like a choice from the list, a search that finds none shows the chosen entry again.
 */
package com.gface.custom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SearchBox extends Combo
{
	/** the entry chosen last, from the list, by a search or by select */
	private int chosen = -1;

	public SearchBox(Composite parent, int style)
	{
		super(parent, style | SWT.DROP_DOWN);
		Listener search = new Listener()
		{
			public void handleEvent(Event event)
			{
				int index = find(getText());
				if (index < 0)
				{
					setText(chosen >= 0 && chosen < getItemCount() ? getItem(chosen) : "");
					return;
				}
				boolean changed = index >= 0 && index != getSelectionIndex();
				select(index);
				if (changed)
				{
					notifyListeners(SWT.Selection, new Event());
				}
			}
		};
		addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				if (getSelectionIndex() >= 0)
				{
					chosen = getSelectionIndex();
				}
			}
		});
		// typed text is matched when the user confirms it or leaves the field
		addListener(SWT.DefaultSelection, search);
		addListener(SWT.FocusOut, search);
	}

	/**
	 * Index of the first entry equal to text, else the first starting with it, else the first
	 * containing it (ignoring case), else -1.
	 */
	int find(String text)
	{
		String[] items = getItems();
		for (int i = 0; i < items.length; i++)
		{
			if (items[i].equals(text))
			{
				return i;
			}
		}
		if (text != null && text.length() > 0)
		{
			String prefix = text.toLowerCase();
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].toLowerCase().startsWith(prefix))
				{
					return i;
				}
			}
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].toLowerCase().contains(prefix))
				{
					return i;
				}
			}
		}
		return -1;
	}

	public void select(int index)
	{
		if (index >= 0)
		{
			super.select(index);
			chosen = index;
		}
	}

	protected void checkSubclass()
	{
		// SearchBox only adds the search to Combo
	}
}
