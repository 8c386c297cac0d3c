/*
 * Answers instrument lookups for one tax year from a Lucene index opened on the given directory,
 * and year-end exchange rates from a map passed in at construction. Both lookup methods build a
 * boolean query that pins the "type" field to the instrument type's ordinal. Each runs the query
 * through the shared searcher, reads the stored "xmlFragment" of the hits and turns it into an
 * instrument with ICTAXUtils.unmarshall. After close, both lookups throw
 * ICTAXDatabaseUnavailableException through checkNotClosed, while exchange-rate reads still answer
 * from the map.
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;

class ICTAXXMLDataBase extends ICTAXDataBase {

    /**
     * Year-end rates keyed by currency string, held as passed in and read only by
     * getExchangeRateYearEnd.
     */
    private final Map<String, BigDecimal> exchangeRateYearEndMap;

    private final IndexSearcher indexSearcher;

    private final IndexReader indexReader;

    /**
     * Volatile so that a close on one thread is seen by lookups running on another.
     */
    private volatile boolean closed;

    ICTAXXMLDataBase(int year, Directory directory, Map<String, BigDecimal> exchangeRateYearEndMap)
            throws IOException {
        super(year);
        assert directory != null && exchangeRateYearEndMap != null;
        // This reader is the one close releases; the searcher wraps it so searching and document
        // loading use the same index view.
        this.indexReader = DirectoryReader.open(directory);
        this.indexSearcher = new IndexSearcher(indexReader);
        this.exchangeRateYearEndMap = exchangeRateYearEndMap;
    }

    @Override
    @Nonnull
    public List<DvbTaxInstrument> lookup(@Nonnull DvbTaxInstrumentType type, @Nonnull String text) {
        if (type == null) {
            throw new NullPointerException("Instrument type cannot be null.");
        }
        if (text == null) {
            throw new NullPointerException("Lookup text cannot be null.");
        }

        checkNotClosed();

        // PrefixQuery terms are not analyzed, so the text must match the case of the indexed
        // terms; input such as "ABC" is searched as "abc".
        text = text.toLowerCase();

        BooleanQuery textQuery = new BooleanQuery();
        // Both clauses are SHOULD, so requiring one means a hit must have the prefix in the
        // identifier or in its appendix.
        textQuery.setMinimumNumberShouldMatch(1);
        textQuery.add(new PrefixQuery(new Term("institutionIdentifierTokenized", text)), BooleanClause.Occur.SHOULD);
        textQuery.add(new PrefixQuery(new Term("institutionIdentifierAppendixTokenized", text)),
                BooleanClause.Occur.SHOULD);

        BooleanQuery query = new BooleanQuery();
        // Equal inclusive bounds make this range an exact match on the integer type field.
        query.add(NumericRangeQuery.newIntRange("type", type.ordinal(), type.ordinal(), true, true),
                BooleanClause.Occur.MUST);
        query.add(textQuery, BooleanClause.Occur.MUST);

        Sort sort = new Sort(new SortField("institutionIdentifier", SortField.Type.STRING));

        List<DvbTaxInstrument> result;
        try {
            // Returns at most 100 hits, ordered by the institutionIdentifier string, so larger
            // match sets are cut to the first 100 alphabetically.
            TopFieldDocs docs = indexSearcher.search(query, 100, sort);
            // totalHits counts every match and can exceed the 100 documents iterated; here it only
            // sizes the list.
            result = new ArrayList<DvbTaxInstrument>(docs.totalHits);
            for (ScoreDoc scoreDoc : docs.scoreDocs) {
                Document doc = indexReader.document(scoreDoc.doc);
                String xmlFragment = doc.getField("xmlFragment").stringValue();
                DvbTaxInstrument instrument = ICTAXUtils.unmarshall(xmlFragment, type);
                // Fragments that unmarshal to null are skipped, so the result can be shorter than
                // scoreDocs.
                if (instrument != null) {
                    result.add(instrument);
                }
            }
        } catch (IOException e) {
            throw new ICTAXDatabaseUnavailableException("Failed to query index.", e);
        }

        // Callers get a read-only view of the list.
        return Collections.unmodifiableList(result);
    }

    @Override
    public DvbTaxInstrument lookupNumber(@Nonnull DvbTaxInstrumentType type, @Nonnull String number) {
        if (type == null) {
            throw new NullPointerException("Type cannot be null.");
        }

        if (number == null) {
            throw new NullPointerException("Number cannot be null.");
        }

        checkNotClosed();

        BooleanQuery query = new BooleanQuery();
        // The valor check comes first, so a string accepted by isValorNumber is never searched as
        // an ISIN; it is parsed to a long for the numeric field.
        if (ICTAXUtils.isValorNumber(number)) {
            long valorNumber = Long.parseLong(number);
            query.add(NumericRangeQuery.newLongRange("valorNumber", valorNumber, valorNumber, true, true),
                    BooleanClause.Occur.MUST);
        } else if (ICTAXUtils.isISIN(number)) {
            query.add(new TermQuery(new Term("ISIN", number)), BooleanClause.Occur.MUST);
        } else {
            // A number in neither format returns null without touching the index.
            return null;
        }

        query.add(NumericRangeQuery.newIntRange("type", type.ordinal(), type.ordinal(), true, true),
                BooleanClause.Occur.MUST);

        try {
            // Only one document is fetched, but totalHits still counts every match, which lets the
            // check below detect duplicates.
            TopDocs topDocs = indexSearcher.search(query, 1);
            if (topDocs.totalHits == 0) {
                return null;
            } else if (topDocs.totalHits > 1) {
                // The same message is used whether the duplicate was found by valor number or by
                // ISIN.
                throw new InternalFailureException("Duplicate valor number found in index: " + number);
            }

            Document doc = indexReader.document(topDocs.scoreDocs[0].doc);
            String xmlFragment = doc.getField("xmlFragment").stringValue();

            return ICTAXUtils.unmarshall(xmlFragment, type);
        } catch (IOException e) {
            throw new ICTAXDatabaseUnavailableException("Failed to query index.", e);
        }
    }

    @Override
    @Nullable
    public BigDecimal getExchangeRateYearEnd(@Nonnull String currency) {
        // Does not check the closed flag; returns null for a currency missing from the map.
        return exchangeRateYearEndMap.get(currency);
    }

    private void checkNotClosed() {
        if (closed) {
            throw new ICTAXDatabaseUnavailableException("Database has been closed.");
        }
    }

    /**
     * The flag is set before the reader is closed so that new lookups fail with
     * ICTAXDatabaseUnavailableException; an IOException from closing is swallowed.
     */
    void close() {
        closed = true;
        try {
            indexReader.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
