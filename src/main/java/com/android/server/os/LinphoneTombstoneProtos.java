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
         * The lite runtime's hooks. The cut-down message keeps no field numbers, so its schema
         * declares no field: a parse reads the whole message and keeps none of its fields.
         */
        @Override
        protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Tombstone();
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(b, "\u0000\u0000", null);
                case GET_DEFAULT_INSTANCE:
                    return b;
                case GET_PARSER:
                    return new DefaultInstanceBasedParser(b);
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        /**
         * Parses a message from the stream; malformed input throws InvalidProtocolBufferException.
         */
        public static Tombstone a(InputStream inputStream) throws InvalidProtocolBufferException {
            return (Tombstone) GeneratedMessageLite.parseFrom(b, inputStream);
        }
    }
}
