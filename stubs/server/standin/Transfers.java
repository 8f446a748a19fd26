package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * File transfer over HTTP as qiniu-android-sdk 7.2.3 does it: the form upload (multipart POST with
 * token, key, file) and, for files over the SDK's put threshold, the resumable upload (mkblk,
 * bput, mkfile with "Authorization: UpToken ..."); plain downloads of stored files at /file/KEY.
 */
final class Transfers {

    /** Blocks of resumable uploads in progress, by ctx. */
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<String, ByteArrayOutputStream>();

    private Transfers() {
    }

    static void register(final StandInServer server) {
        final Transfers t = new Transfers();
        server.router().multipart(new Face() {
            @Override
            public Reply handle(Call call) {
                return t.formUpload(call);
            }
        });
        server.router().raw("/mkblk/", new Face() {
            @Override
            public Reply handle(Call call) {
                return t.makeBlock(call);
            }
        });
        server.router().raw("/bput/", new Face() {
            @Override
            public Reply handle(Call call) {
                return t.putChunk(call);
            }
        });
        server.router().raw("/mkfile/", new Face() {
            @Override
            public Reply handle(Call call) {
                return t.makeFile(call);
            }
        });
        server.router().raw("/file/", new Face() {
            @Override
            public Reply handle(Call call) {
                Store.StoredFile f = call.store().file(call.path().substring("/file/".length()));
                if (f == null || !call.method().equals("GET")) {
                    return Reply.http(404, "no such file");
                }
                return Reply.bytes(f.data, f.contentType);
            }
        });
    }

    private static Reply qiniu(int status, Object body) {
        return Reply.json(status, body).header("X-Reqid", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
    }

    private Reply formUpload(Call call) {
        Codec.Part token = call.part("token");
        Codec.Part file = call.part("file");
        if (token == null) {
            return qiniu(401, Json.obj("error", "token not specified"));
        }
        String userId = call.store().uploadTokenUser(token.text());
        if (userId == null) {
            return qiniu(401, Json.obj("error", "bad token"));
        }
        if (file == null || file.data.length == 0) {
            return qiniu(400, Json.obj("error", "file is empty"));
        }
        Codec.Part crc = call.part("crc32");
        if (crc != null && !crc.text().trim().isEmpty() && !Long.toString(crc32(file.data)).equals(crc.text().trim())) {
            return qiniu(406, Json.obj("error", "crc32 not match"));
        }
        Codec.Part keyPart = call.part("key");
        String key = keyPart == null ? Store.etag(file.data) : keyPart.text();
        String type = file.contentType == null || file.contentType.startsWith("application/octet-stream")
                ? guessType(file.fileName != null ? file.fileName : key) : file.contentType;
        return stored(call, key, file.data, type, userId);
    }

    private Reply stored(Call call, String key, byte[] data, String type, String userId) {
        Store.StoredFile f = call.store().putFile(key, data, type, userId.isEmpty() ? null : userId);
        return qiniu(200, Json.obj("hash", f.hash, "key", key));
    }

    /** The user of the "Authorization: UpToken ..." header; null when the token was not issued here. */
    private static String tokenUser(Call call) {
        String auth = call.header("Authorization");
        if (auth == null || !auth.startsWith("UpToken ")) {
            return null;
        }
        return call.store().uploadTokenUser(auth.substring("UpToken ".length()).trim());
    }

    /** POST /mkblk/BLOCKSIZE, body the block's first chunk. */
    private Reply makeBlock(Call call) {
        String userId = tokenUser(call);
        if (userId == null) {
            return qiniu(401, Json.obj("error", "bad token"));
        }
        String ctx = UUID.randomUUID().toString().replace("-", "");
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(call.body(), 0, call.body().length);
        blocks.put(ctx, block);
        return chunkAnswer(call, ctx, call.body(), block.size());
    }

    /** POST /bput/CTX/OFFSET, body the next chunk of the block. */
    private Reply putChunk(Call call) {
        if (tokenUser(call) == null) {
            return qiniu(401, Json.obj("error", "bad token"));
        }
        String[] segments = call.path().substring("/bput/".length()).split("/");
        ByteArrayOutputStream block = segments.length == 2 ? blocks.get(segments[0]) : null;
        if (block == null) {
            return qiniu(701, Json.obj("error", "invalid ctx"));
        }
        if (!segments[1].equals(Integer.toString(block.size()))) {
            return qiniu(701, Json.obj("error", "offset does not match"));
        }
        block.write(call.body(), 0, call.body().length);
        // The same ctx comes back after every chunk, so a block keeps one entry in blocks. The
        // Qiniu service answers each bput with a new ctx, which the SDK then uses in the next bput
        // path and in the mkfile body.
        return chunkAnswer(call, segments[0], call.body(), block.size());
    }

    private static Reply chunkAnswer(Call call, String ctx, byte[] chunk, int offset) {
        // This answer has no expired_at field, which the Qiniu service adds to each block answer.
        // A ctx never expires here: its block stays in blocks until a successful mkfile names it.
        return qiniu(200, Json.obj("ctx", ctx, "checksum", Store.etag(chunk), "crc32", crc32(chunk), "offset", offset,
                "host", call.store().baseUrl()));
    }

    /** POST /mkfile/SIZE[/key/B64][/mimeType/B64][/fname/B64][/x:name/B64], body the ctx of each block, comma-joined. */
    private Reply makeFile(Call call) {
        String userId = tokenUser(call);
        if (userId == null) {
            return qiniu(401, Json.obj("error", "bad token"));
        }
        String[] segments = call.path().substring("/mkfile/".length()).split("/");
        long size;
        try {
            size = Long.parseLong(segments[0]);
        } catch (NumberFormatException e) {
            return qiniu(400, Json.obj("error", "bad size"));
        }
        String key = null;
        String mimeType = null;
        String fname = null;
        for (int i = 1; i + 1 < segments.length; i += 2) {
            String value = new String(Base64.getUrlDecoder().decode(segments[i + 1].replace("=", "")), StandardCharsets.UTF_8);
            if (segments[i].equals("key")) {
                key = value;
            } else if (segments[i].equals("mimeType")) {
                mimeType = value;
            } else if (segments[i].equals("fname")) {
                fname = value;
            }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        String[] ctxs = call.bodyText().trim().split(",");
        for (String ctx : ctxs) {
            ByteArrayOutputStream block = blocks.get(ctx.trim());
            if (block == null) {
                return qiniu(701, Json.obj("error", "invalid ctx"));
            }
            byte[] b = block.toByteArray();
            all.write(b, 0, b.length);
        }
        if (all.size() != size) {
            return qiniu(701, Json.obj("error", "size does not match"));
        }
        for (String ctx : ctxs) {
            blocks.remove(ctx.trim());
        }
        byte[] data = all.toByteArray();
        if (key == null) {
            key = Store.etag(data);
        }
        String type = mimeType == null || mimeType.startsWith("application/octet-stream") ? guessType(fname != null ? fname : key) : mimeType;
        return stored(call, key, data, type, userId);
    }

    private static long crc32(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return c.getValue();
    }

    static String guessType(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (n.endsWith(".amr")) {
            return "audio/amr";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".txt")) {
            return "text/plain";
        }
        return "application/octet-stream";
    }
}
