package ch.fendenix.tax.ju.engine.justificatifs;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Repository of documents.
 * This repo is used to persist uploaded documents between HTTP requests and thus sessions.
 * <p>
 * One document is referenced with a {@link JusticatifHandle}.
 */
public interface DocumentStore extends Serializable {

    /**
     * Persists a new document from the given {@code inputFile}.
     *
     * @param inputFile : the input file located in the temp directory
     * @param filename : the name of the file given by the user
     * @param resolvedDocumentId : the resolved document this document is mapped to
     * @param fileCount : the count of the current file. this is useful when storing multiple files for a single
     *                     resolvedDocumentId.
     */
    void addFile(@NonNull Path inputFile, @NonNull String filename, @NonNull ResolvedDocument resolvedDocumentId, int fileCount);

    /**
     * Persists a new document from the given {@code inputFile}.
     *
     * @param inputFile : the input file located in the temp directory
     * @param filename : the name of the file given by the user
     * @param extraDocumentDescription : the description of the Extra document (free text) or null
     * @param fileCount : the count of the current file. this is useful when storing multiple files for a single
     *                     resolvedDocumentId.
     */
    void addFile(@NonNull Path inputFile, @NonNull String filename, @Nullable String extraDocumentDescription, int fileCount);

    /**
     * Persists the description of an existing {@link ExtraUserDocument}.
     *
     * @param handle : the handle
     * @param documentDescription : the document description. this can be null.
     */
    void save(@NonNull JusticatifHandle handle, @Nullable String documentDescription);

    /**
     * Persists the reference of the document to a {@link ResolvedDocument}.
     *
     * @param handle : the handle
     * @param resolvedDocument : the resolved document to which we want to map this document
     */
    void save(@NonNull JusticatifHandle handle, @NonNull ResolvedDocument resolvedDocument);

    /**
     * Reads the contents of the {@link UserDocument} identified by the given justificatifHandle from the store.
     *
     * @param justificatifHandle : the handle
     * @return the file contents for the given handle or an empty Optional if such a justificatif does not exist
     */
    @NonNull
    Optional<byte[]> readDocument(@NonNull JusticatifHandle justificatifHandle);

    /**
     * Removes the {@link UserDocument} from the store.
     *
     * @param handle : the handle
     */
    void deleteByJusticatif(@NonNull JusticatifHandle handle);

    /**
     * Marks the given {@link JusticatifHandle} as unmapped.
     *
     * @param handle : the handle
     */
    void markUnmapped(@NonNull JusticatifHandle handle);

    /**
     * Marks all {@link JusticatifHandle}s as unmapped.
     */
    void markAllUnmapped();

    /**
     * Updates all {@link ExtraUserDocument}s with resolved {@link ModelItemDTO}s in the given ModelItems
     *
     * @param modelItems : a collection of all model items
     */
    void updateUnresolved(@NonNull Map<String, ModelItemDTO> modelItems);

    /**
     * Loads all {@link UserDocument}s from the store.
     *
     * @return the {@link UserDocument}s handles or an empty List
     */
    @NonNull
    List<UserDocument> list(@NonNull ResolvedCategories resolvedCategories);

    /**
     * Builds an index of the documents currently held, grouped against the given resolved
     * categories.
     */
    @NonNull
    DocumentStoreIndex getIndex(ResolvedCategories resolvedCategories);
}
