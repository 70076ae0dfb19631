/*
 * Holds document metadata values (title, author, dates, printing and authoring details), an edit
 * time, a free-form attribute map, an activated flag and an error message. Each field has a plain
 * getter and setter that store and return the value as given, with no checks. Only the constructor
 * sets defaults: a new empty map, activated false and no error message. All other fields stay
 * null, or 0 for the edit time, until they are set.
 */
package app.license.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder for the metadata values that the cleaners write into a document.
 */
public class ActivationInfo {

    private String application;

    /**
     * A plain count with no unit or range check; it is 0 until set.
     */
    private long editTime;

    private String title;

    private String printedBy;

    private String notes;

    private String keywords;

    private String author;

    /**
     * Dates are kept as text; nothing here parses them or checks their format.
     */
    private String creationDate;

    private String modificationDate;

    private String edition;

    private String manager;

    private String subject;

    private String host;

    private String creator;

    private String presentationFormat;

    private String producer;
    private String lastAuthor;
    private String lastPrinted;

    private String template;
    private String category;
    private String company;

    /**
     * A raw map, so keys and values of any type can be stored.
     */
    private Map attributes;

    private boolean activated;

    /**
     * Null means no error has been recorded.
     */
    private String errorMessage;

    public ActivationInfo() {
        // Starting with an empty map lets callers add attributes through getAttributes without a
        // null check, unless setAttributes(null) is called later.
        attributes = new HashMap();
        activated = false;
        errorMessage = null;
    }

    /**
     * Like the other String getters here, this returns null until its setter is called.
     */
    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getKeywords() {
        return keywords;
    }

    public final void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public final String getCreationDate() {
        return creationDate;
    }

    public final void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public final String getModificationDate() {
        return modificationDate;
    }

    public final void setModificationDate(String modificationDate) {
        this.modificationDate = modificationDate;
    }

    public final String getEdition() {
        return edition;
    }

    public final void setEdition(String edition) {
        this.edition = edition;
    }

    public final String getPresentationFormat() {
        return presentationFormat;
    }

    public final void setPresentationFormat(String presentationFormat) {
        this.presentationFormat = presentationFormat;
    }

    public final long getEditTime() {
        return editTime;
    }

    public final void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public final String getApplication() {
        return application;
    }

    public final void setApplication(String application) {
        this.application = application;
    }

    public final String getProducer() {
        return producer;
    }

    public final void setProducer(String producer) {
        this.producer = producer;
    }

    public final String getLastAuthor() {
        return lastAuthor;
    }

    public final void setLastAuthor(String lastAuthor) {
        this.lastAuthor = lastAuthor;
    }

    public final String getLastPrinted() {
        return lastPrinted;
    }

    public final void setLastPrinted(String lastPrinted) {
        this.lastPrinted = lastPrinted;
    }

    public final String getPrintedBy() {
        return printedBy;
    }

    public final void setPrintedBy(String printedBy) {
        this.printedBy = printedBy;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final String getTemplate() {
        return template;
    }

    public final void setTemplate(String template) {
        this.template = template;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getCompany() {
        return company;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

    public final String getManager() {
        return manager;
    }

    public final void setManager(String manager) {
        this.manager = manager;
    }

    /**
     * Returns the held map itself, so changes made through it show up in this object.
     */
    public final Map getAttributes() {
        return attributes;
    }

    /**
     * Replaces the whole map reference instead of merging entries into the current one.
     */
    public final void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public final boolean isActivated() {
        return activated;
    }

    /**
     * Apart from the constructor's default of false, only this setter changes the flag.
     */
    public final void setActivated(boolean activated) {
        this.activated = activated;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Passing null returns the message to its starting state.
     */
    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final String getCreator() {
        return creator;
    }

    /**
     * Stored as given; null is accepted.
     */
    public final void setCreator(String creator) {
        this.creator = creator;
    }
}
