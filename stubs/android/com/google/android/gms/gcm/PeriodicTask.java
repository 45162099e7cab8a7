// Stand-in for Google Play services' GCM task scheduler (not served): a task repeated every period seconds.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    final long period;

    PeriodicTask(Builder b) {
        super(b.service, b.tag, b.updateCurrent);
        period = b.period;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private boolean updateCurrent;
        private long period;

        public Builder setService(Class<? extends GcmTaskService> s) { service = s; return this; }
        public Builder setTag(String t) { tag = t; return this; }
        public Builder setUpdateCurrent(boolean u) { updateCurrent = u; return this; }
        public Builder setPeriod(long seconds) { period = seconds; return this; }
        /**
         * Ignored here; Play services waits for the required network and keeps persisted tasks
         * after reboot.
         */
        public Builder setRequiredNetwork(int state) { return this; }
        public Builder setPersisted(boolean persisted) { return this; }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
