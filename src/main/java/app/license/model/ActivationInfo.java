package app.license.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder for activation data fields.
 */
public class ActivationInfo {

    private String activationDate;

    private long expiresAt;

    private String serial;

    private String channel;

    private String notes;

    private String email;

    private String product;

    private String owner;

    private String version;

    private String edition;

    private String build;

    private String machineId;

    private String host;

    private String status;

    private String checksum;

    private String language;
    private String region;
    private String country;

    private String sessionId;
    private String token;
    private String signature;

    private Map attributes;

    private boolean activated;

    private String errorMessage;

    public ActivationInfo() {
        attributes = new HashMap();
        activated = false;
        errorMessage = null;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getSerial() {
        return serial;
    }

    public final void setSerial(String serial) {
        this.serial = serial;
    }

    public final String getMachineId() {
        return machineId;
    }

    public final void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public final String getProduct() {
        return product;
    }

    public final void setProduct(String product) {
        this.product = product;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getOwner() {
        return owner;
    }

    public final void setOwner(String owner) {
        this.owner = owner;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getEdition() {
        return edition;
    }

    public final void setEdition(String edition) {
        this.edition = edition;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public final long getExpiresAt() {
        return expiresAt;
    }

    public final void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public final String getActivationDate() {
        return activationDate;
    }

    public final void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getRegion() {
        return region;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(String channel) {
        this.channel = channel;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }

    public final String getBuild() {
        return build;
    }

    public final void setBuild(String build) {
        this.build = build;
    }

    public final Map getAttributes() {
        return attributes;
    }

    public final void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public final boolean isActivated() {
        return activated;
    }

    public final void setActivated(boolean activated) {
        this.activated = activated;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
