/*
 * Carries a mobile device's network traffic statistics as a message. The nested body holds three
 * descriptive strings (date, Android version, device model) and ten long fields. The outer class
 * only exposes that body through the getBody/setBody pair it overrides from Message. The body is
 * created eagerly, so a new message can be filled through its setters without calling setBody
 * first.
 */
package br.com.raldazo.taxifonedriver.message;

/**
 * Messagem que simplesmente encaminha as estatísticas de tráfego de um mobile.
 *
 */
public class NetworkTrafficMessage extends Message<NetworkTrafficMessage.NetworkTrafficMessageBody> {
    /**
     * Identifier of this message kind; the string matches the class's simple name.
     */
    public static final String TYPE = "NetworkTrafficMessage";

    /**
     * Starts as an empty body, so getBody returns a non-null object until setBody replaces it.
     */
    private NetworkTrafficMessageBody body = new NetworkTrafficMessageBody();

    @Override
    public NetworkTrafficMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(NetworkTrafficMessageBody body) {
        this.body = body;
    }

    /**
     * Static nested class, so instances can be built without an enclosing message.
     */
    public static class NetworkTrafficMessageBody extends MessageBody {
        /**
         * The date is kept as a plain string; no format is parsed or checked here.
         */
        private String date;
        private String androidVersion;
        private String deviceModel;
        /**
         * The long fields default to 0 and are stored exactly as set. None is derived from
         * another, so totalIn is not computed from the other In fields.
         */
        private long middlewareIn;
        private long middlewareOut;
        private long firebaseIn;
        private long propertiesIn;
        private long ftpOut;
        private long totalIn;
        private long totalOut;
        private long androidStatsIn;
        private long androidStatsOut;
        private long propertiesUpdates;

        public String getDate() { return date; }

        public void setDate(String date) { this.date = date; }

        public String getAndroidVersion() { return androidVersion; }

        public void setAndroidVersion(String androidVersion) { this.androidVersion = androidVersion; }

        public String getDeviceModel() { return deviceModel; }

        public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }

        public long getMiddlewareIn() { return middlewareIn; }

        public void setMiddlewareIn(long middlewareIn) { this.middlewareIn = middlewareIn; }

        public long getMiddlewareOut() { return middlewareOut; }

        public void setMiddlewareOut(long middlewareOut) { this.middlewareOut = middlewareOut; }

        public long getFirebaseIn() { return firebaseIn; }

        public void setFirebaseIn(long firebaseIn) { this.firebaseIn = firebaseIn; }

        public long getPropertiesIn() { return propertiesIn; }

        public void setPropertiesIn(long propertiesIn) { this.propertiesIn = propertiesIn; }

        public long getFtpOut() { return ftpOut; }

        public void setFtpOut(long ftpOut) { this.ftpOut = ftpOut; }

        public long getTotalIn() { return totalIn; }

        public void setTotalIn(long totalIn) { this.totalIn = totalIn; }

        public long getTotalOut() { return totalOut; }

        public void setTotalOut(long totalOut) { this.totalOut = totalOut; }

        public long getAndroidStatsIn() { return androidStatsIn; }

        public void setAndroidStatsIn(long androidStatsIn) { this.androidStatsIn = androidStatsIn; }

        public long getAndroidStatsOut() { return androidStatsOut; }

        public void setAndroidStatsOut(long androidStatsOut) { this.androidStatsOut = androidStatsOut; }

        public long getPropertiesUpdates() { return propertiesUpdates; }

        public void setPropertiesUpdates(long propertiesUpdates) { this.propertiesUpdates = propertiesUpdates; }
    }
}
