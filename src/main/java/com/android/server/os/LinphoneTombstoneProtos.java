package com.android.server.os;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.InputStream;

/**
 * Holder for the tombstone message type; it has no extensions to register.
 */
public final class LinphoneTombstoneProtos {
    private LinphoneTombstoneProtos() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public static final class Tombstone extends GeneratedMessageLite implements MessageLiteOrBuilder {
        /**
         * Shared default instance, registered in the static block so protobuf parsing can build
         * messages from it.
         */
        public static final Tombstone b = new Tombstone();
        public final String a;

        static {
            GeneratedMessageLite.registerDefaultInstance(Tombstone.class, b);
        }

        /**
         * a starts as the empty string, matching the protobuf default for an unset string field.
         */
        public Tombstone() {
            MapFieldLite.emptyMapField();
            GeneratedMessageLite.emptyProtobufList();
            String str = "";
            this.a = str;
            emptyProtobufList();
            emptyProtobufList();
            emptyProtobufList();
            emptyProtobufList();
            emptyProtobufList();
        }

        /**
         * Parses a message from the stream; malformed input throws InvalidProtocolBufferException.
         */
        public static Tombstone a(InputStream inputStream) throws InvalidProtocolBufferException {
            return (Tombstone) GeneratedMessageLite.parseFrom(b, inputStream);
        }
    }
}
