// Stand-in for io.realm.RealmConfiguration (Realm Java 5.x). Realm 5 is not served by Maven
// Central and cannot load on the JVM. Here the name picks the process-wide in-memory store; the
// store lives only as long as the process, so there is never an older schema to migrate and the
// schema settings are accepted without effect.
package io.realm;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder() {
        }

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
