package ch.fendenix.tax.common.presentation.cd.resourcetools.index;

import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.resourcetools.IToolCommunicationGui;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * Model which is used in the IndexNewGui.
 * </p>
 */
public class IndexModel implements ILabelProvider, IStructuredContentProvider
{
	private IToolCommunicationGui callback;

	private ListViewer listViewer;

	private HelpItem item;
	
	private ArrayList items = null;

	/**
	 * Constructor
	 */
	public IndexModel(IToolCommunicationGui callBack, ListViewer listViewer)
	{
		super();
		callback = callBack;
		this.listViewer = listViewer;
		items = new ArrayList();
	}

	/**
	 * Search for the search term 
	 * @param searchTerm Search term for all helptopics
	 * @throws Exception If something goes wrong
	 */
	public void search(String searchTerm) throws Exception
	{
		String htmlSearchTerm = searchTerm;
		String sPath = "";

		sPath = callback.toolGetCurrentMainHelpDirectory()
				+ callback.toolGetCurrentLanguage();
		
		// Hits from an earlier search are dropped first, so the list only ever shows results for
		// the current term.
		items.clear();
		
		// The index lives in an "index" folder under the help directory of the current language.
		// It is built only when that folder does not exist yet; an existing index is reused as it
		// is and is not rebuilt when help files change.
		File aFile = new File(sPath + "\\index");
		if (!aFile.exists())
		{
			System.out.println("Generate index");
			IndexWriter writer = new IndexWriter(sPath+"\\index", 
												 new StandardAnalyzer(), true);
			// Indexing starts at the language help directory itself, so every file below it, at
			// any depth, becomes one document.
			boolean built = false;
			try
			{
				indexDocs(writer, new File(sPath));
				built = true;
			} finally
			{
				try
				{
					// the added documents reach the index folder only when the writer is closed
					writer.close();
				} finally
				{
					// a partly built index folder is removed so that the next search builds it again
					if (!built)
					{
						File[] parts = aFile.listFiles();
						for (int i = 0; parts != null && i < parts.length; i++)
						{
							parts[i].delete();
						}
						aFile.delete();
					}
				}
			}
		}
		System.out.println("All Files listed");
		listViewer.getList().deselectAll();
		
		boolean bool = true;
		try
		{
			Searcher searcher = new IndexSearcher(sPath+"\\index");
			Analyzer analyzer = new StandardAnalyzer();
			String line;
			while (bool)
			{
				System.out.print("Query: ");
				line = htmlSearchTerm;
				if (line.length() == -1)
				{
					break;
				}
				Query query = QueryParser.parse(line, "contents", analyzer);
				System.out.println("Searching for: "
						+ query.toString("contents"));
				Hits hits = searcher.search(query);
				System.out.println(hits.length() + " total matching documents");
				if (hits.length() <= 0)
				{
					bool = false;
				}
				final int HITS_PER_PAGE = 10;
				// Hits are read in pages of ten, and end is capped at the hit count. For example,
				// 23 hits give the ranges 0-9, 10-19 and 20-22.
				for (int start = 0; start < hits.length(); start += HITS_PER_PAGE)
				{
					int end = Math.min(hits.length(), start + HITS_PER_PAGE);
					for (int i = start; i < end; i++)
					{
						Document doc = hits.doc(i);
						String path = doc.get("path");
						// Only documents that have a stored path become list entries. Name and
						// topic are both set to the bare file name, with no directory part.
						if (path != null)
						{
							System.out.println(i + ". " + path);
							item = new HelpItem();
							item.setName(new File(path).getName());
							item.setTopic(item.getName());
							items.add(item);
						} else
						{
							String url = doc.get("url");
							if (url != null)
							{
								System.out.println(i + ". " + url);
								System.out.println("   - " + doc.get("title"));
							} else
							{
								System.out.println(i + ". "
										+ "No path nor URL for this document");
							}
						}
					}
					// Once a page has been read, the outer loop stops when the inner loop
					// finishes.
					bool = false;
					if (hits.length() > end)
					{
						line = htmlSearchTerm;
						if (line.length() == 0)
						{
							break;
						}
					}
				}
			}
		} catch (Exception e)
		{
			System.out.println(" caught a " + e.getClass()
					+ "\n with message: " + e.getMessage());
		}
		finally
		{
			// The list is handed to the viewer in finally. The view is therefore refreshed even
			// when parsing or searching throws, and it shows whatever was collected up to that
			// point.
			listViewer.setInput(items);
		}
	}

	/**
	 * Adds the given file, or recursively all files below the given
	 * directory, to the index.
	 * @param writer The index writer
	 * @param file The file or directory to index
	 * @throws Exception If something goes wrong
	 */
	public void indexDocs(IndexWriter writer, File file) throws Exception
	{
		// Directories are walked recursively. Each plain file is added as a single document.
		if (file.isDirectory())
		{
			String[] files = file.list();
			for (int i = 0; i < files.length; i++)
			{
				indexDocs(writer, new File(file, files[i]));
			}
		} else
		{
			System.out.println("adding " + file);
			writer.addDocument(getDocument(file));
		}
	}

	private Document getDocument(File f) throws FileNotFoundException
	{
		// make a new, empty document
		Document doc = new Document();
		// Add the path of the file as a field named "path". Use a field
		// that is indexed, tokenized and stored.
		doc.add(Field.Text("path", f.getPath()));
		// Add the last modified date of the file a field named "modified".
		// Use a field that is indexed (i.e. searchable), but don't
		// tokenize
		// the field into words.
		doc.add(Field.Keyword("modified", DateField.timeToString(f
				.lastModified())));
		// The file text goes into the tokenized "contents" field. search() queries that same
		// field, so the two names must stay equal.
		doc.add(Field.Text("contents", new BufferedReader(
				new InputStreamReader(new BufferedInputStream(
						new FileInputStream(f))))));
		return doc;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProviderListener
	 */
	public void addListener(ILabelProviderListener listener)
	{
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProviderListener
	 */
	public void dispose()
	{
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProviderListener
	 */
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProviderListener
	 */
	public void removeListener(ILabelProviderListener listener)
	{
	}

	/**
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	/**
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider
	 */
	public Object[] getElements(Object inputElement)
	{
		// The input list is filtered in place: items whose topic does not end in ".html" or ".htm"
		// are removed from the caller's list itself, not from a copy. After a removal, i is
		// decremented so the element that moved into slot i is still checked.
		ArrayList list = (ArrayList) inputElement;
		int i = 0;
		String topic = "";
		HelpItem currentItem;
		for (i = 0; i < list.size(); i++)
		{
			currentItem = (HelpItem) list.get(i);
			topic = currentItem.getTopic();
			if (!(topic.endsWith(".html") || topic.endsWith(".htm")))
			{
				list.remove(i);
				i--;
			}
		}
		return list.toArray();
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider
	 */
	public Image getImage(Object element)
	{
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider
	 */
	public String getText(Object element)
	{
		// The label is the item's name. changeDescription in the dialog can overwrite it; the
		// topic stays unchanged.
		return ((HelpItem) element).getName();
	}
}
