#!/usr/bin/env python3
"""Stand-in for the app's news backend (GraphQL server + REST newsletter endpoint) and for the
media and image hosts its data names, none of which can be had here. Python 3 stdlib only;
every answer is computed from the data file.

  python3 stubs/backend.py [--port 8765] [--data stubs/data.json]   (listens on 127.0.0.1)

POST .../graphql   the seven operations of src/main/java/unnamed (Apollo Android 1.x body
                   {"operationName","variables","query"}), answered in the shape their mappers read.
POST .../newsletters/subscribe   {"data":{"email":..,"source":..}} -> 201, else 400.
Any path prefix is accepted (the app uses /graphql + /api/ for production, /qa/... for QA).
GET of a post's url or a clip's liveURL (a .m3u8 on this server): a VOD HLS playlist of one
                   segment, the same path ending in .aac, which is silent ADTS AAC as long as the
                   record's duration. GET of a thumbnailURL on this server: a small solid PNG.
Test controls: POST /control/errors {"on":true[,"count":n]} makes the next (n) GraphQL answers
GraphQL errors ({"on":false} ends it); GET /control/stats gives requests per operation and
per path (media GETs too), and the recorded e-mails; POST /control/reset clears all of that.
"""
import argparse, json, os, re, struct, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[A-Za-z]{2,}$")
ALIAS = {"Live": "LiveQuery"}  # LiveQuery's document is "query Live"
# One ADTS frame of silence: AAC LC, 44.1 kHz, stereo, 16 bytes; each lasts 1024 samples.
ADTS_FRAME = bytes([0xFF, 0xF1, 0x50, 0x80, 0x02, 0x1F, 0xFC]) + bytes(9)


def png(rgb, w=16, h=9):
    chunk = lambda kind, data: (struct.pack(">I", len(data)) + kind + data
                                + struct.pack(">I", zlib.crc32(kind + data)))
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class GraphQLError(Exception):
    pass


class Backend:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.urls = d["urls"]
        self.up_next_limit = d.get("upNextLimit", 10)
        self.tags = {t["text"]: bool(t.get("internalTag", False)) for t in d["tags"]}
        self.shows = {s["id"]: s for s in d["shows"]}
        for s in d["shows"]:
            self._check(s, ("id", "title"), s.get("tags", []))
        for p in d["posts"]:
            self._check(p, ("id", "title", "publishedAt", "duration"), p.get("tags", []))
            if p.get("show") is not None and p["show"] not in self.shows:
                raise ValueError("post %s: unknown show %s" % (p["id"], p["show"]))
        for v in d["live"]:
            self._check(v, ("id", "title", "publishedAt", "duration"), [])
        key = lambda r: -r["publishedAt"]  # newest first; ties keep file order
        self.posts = sorted(d["posts"], key=key)
        self.live = sorted(d["live"], key=key)
        # Paths of this server's own media: playlist -> seconds, thumbnail -> placeholder colour.
        self.playlists, self.images = {}, {}
        for rec, kind in [(p, "url") for p in self.posts] + [(v, "liveURL") for v in self.live]:
            self.playlists[urlparse(self.url(kind, rec)).path] = rec["duration"]
        for i, rec in enumerate(list(self.shows.values()) + self.posts + self.live):
            self.images[urlparse(self.url("thumbnailURL", rec)).path] = ((37 * i) % 160 + 40, 90, 140)
        self.lock = threading.Lock()
        self.reset()

    def _check(self, rec, keys, tags):
        missing = [k for k in keys if rec.get(k) is None]
        unknown = [t for t in tags if t not in self.tags]
        if missing or unknown:
            raise ValueError("record %s: missing %s, unknown tags %s" % (rec.get("id"), missing, unknown))

    def reset(self):
        with self.lock:
            self.errors, self.error_count = False, None
            self.ops, self.paths, self.emails = {}, {}, []

    def url(self, kind, rec):
        return rec.get(kind) or self.urls[kind].format(id=rec["id"])

    def media(self, path):
        """(content type, body) of a media path the data names, else None."""
        if path in self.images:
            return "image/png", png(self.images[path])
        seconds = self.playlists.get(path[:-len(".aac")] + ".m3u8" if path.endswith(".aac") else path)
        if seconds is None:
            return None
        if path.endswith(".aac"):
            return "audio/aac", ADTS_FRAME * round(seconds * 44100 / 1024)
        return "application/vnd.apple.mpegurl", (
            "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:%d\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:%d.0,\n%s\n"
            "#EXT-X-ENDLIST\n" % (seconds, seconds, path.rsplit("/", 1)[1][:-len(".m3u8")] + ".aac")).encode()

    # --- JSON objects as the fragments read them (fragment/*.kt) ---
    def tag(self, text):
        return {"__typename": "Tag", "text": text, "internalTag": self.tags[text]}

    def show(self, s):
        return {"__typename": "Show", "id": s["id"], "description": s.get("description"),
                "title": s["title"], "backgroundColor": s.get("backgroundColor"),
                "backgroundTreatment": s.get("backgroundTreatment"),
                "thumbnailURL": self.url("thumbnailURL", s),
                "tags": [self.tag(t) for t in s.get("tags", [])]}

    def post(self, p):
        show = self.shows.get(p.get("show"))
        return {"__typename": "Video", "id": p["id"], "publishedAt": p["publishedAt"],
                "description": p.get("description"), "duration": p["duration"],
                "disableAds": bool(p.get("disableAds", False)), "imaTag": p.get("imaTag"),
                "tags": [self.tag(t) for t in p.get("tags", [])],
                "shareURL": self.url("shareURL", p), "thumbnailURL": self.url("thumbnailURL", p),
                "title": p["title"], "url": self.url("url", p),
                "show": self.show(show) if show else None}

    def live_video(self, v):
        return {"__typename": "LiveVideo", "id": v["id"], "url": self.url("liveURL", v),
                "title": v["title"], "publishedAt": v["publishedAt"],
                "thumbnailURL": self.url("thumbnailURL", v), "location": v.get("location"),
                "duration": v["duration"], "shareURL": v.get("shareURL")}

    # --- operations ---
    @staticmethod
    def page(rows, var):
        def num(name):
            v = var.get(name)
            if v is None:
                return None
            if not isinstance(v, int) or isinstance(v, bool) or v < 0:
                raise GraphQLError("Variable \"$%s\" must be a non-negative Int, got %r" % (name, v))
            return v
        off, lim = num("offset") or 0, num("limit")
        return rows[off:] if lim is None else rows[off:off + lim]

    def items(self, var):
        rows, show, tag = self.posts, var.get("showId"), var.get("tag")
        if show is not None:
            rows = [p for p in rows if p.get("show") == show]
        if tag is not None:
            rows = [p for p in rows if tag.lower() in (t.lower() for t in p.get("tags", []))]
        return [self.post(p) for p in self.page(rows, var)]

    def up_next(self, var):
        ids = [p["id"] for p in self.posts]
        cur, show = var.get("currentItemId"), var.get("showId")
        rows = self.posts[ids.index(cur) + 1:] if cur in ids else []
        if show is not None:
            rows = [p for p in rows if p.get("show") == show]
        return [self.post(p) for p in rows[:self.up_next_limit]]

    def item(self, var):
        return next((self.post(p) for p in self.posts if p["id"] == var.get("id")), None)

    def run(self, name, var):
        if name == "HomepageQuery":
            return {"homepage": [self.post(p) for p in self.page(self.posts, var)]}
        if name == "LiveQuery":
            return {"live": [self.live_video(v) for v in self.live]}
        if name == "PostQuery":
            return {"item": self.item(var)}
        if name in ("ShowItemsQuery", "TagItemsQuery"):
            return {"items": self.items(var)}
        if name == "ShowsQuery":
            return {"shows": [self.show(s) for s in self.shows.values()]}
        if name == "UpNextQuery":
            return {"upNext": self.up_next(var)}
        raise GraphQLError("Unknown operation %r" % name)

    def graphql(self, body):
        if not isinstance(body, dict):
            return 400, {"errors": [{"message": "Body must be a JSON object"}]}
        name = body.get("operationName")
        if not name:
            m = re.search(r"\bquery\s+(\w+)", body.get("query") or "")
            name = m.group(1) if m else None
        name = ALIAS.get(name, name)
        var = body.get("variables") or {}
        with self.lock:
            self.ops[name] = self.ops.get(name, 0) + 1
            fail = self.errors
            if fail and self.error_count is not None:
                self.error_count -= 1
                self.errors = self.error_count > 0
        if fail:
            return 200, {"errors": [{"message": "Stand-in error answer for %s" % name}]}
        try:
            return 200, {"data": self.run(name, var if isinstance(var, dict) else {})}
        except GraphQLError as e:
            return 200, {"errors": [{"message": str(e)}]}

    def subscribe(self, body):
        data = body.get("data") if isinstance(body, dict) else None
        email = data.get("email") if isinstance(data, dict) else None
        if not isinstance(email, str) or not EMAIL.match(email.strip()):
            return 400, {"error": "A well-formed data.email is required"}
        with self.lock:
            self.emails.append({"email": email.strip(), "source": data.get("source")})
        return 201, {"data": {"email": email.strip(), "subscribed": True}}


class Handler(BaseHTTPRequestHandler):
    backend = None

    def answer(self, status, obj, kind="application/json; charset=utf-8"):
        raw = obj if isinstance(obj, bytes) else json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        b, path = self.backend, self.path.split("?")[0]
        if path == "/control/stats":
            with b.lock:
                return self.answer(200, {"operations": b.ops, "paths": b.paths, "errors": b.errors,
                                         "subscriptions": b.emails})
        media = b.media(path)
        if media is None:
            return self.answer(404, {"error": "Not found"})
        with b.lock:
            b.paths[path] = b.paths.get(path, 0) + 1
        self.answer(200, media[1], media[0])

    def do_POST(self):
        b, path = self.backend, self.path.split("?")[0]
        try:
            size = int(self.headers.get("Content-Length") or 0)
            body = json.loads(self.rfile.read(size) or b"null")
        except ValueError:
            return self.answer(400, {"errors": [{"message": "Body is not JSON"}]})
        if not path.startswith("/control/"):
            with b.lock:
                b.paths[path] = b.paths.get(path, 0) + 1
        if path.endswith("/graphql"):
            return self.answer(*b.graphql(body))
        if path.endswith("/newsletters/subscribe"):
            return self.answer(*b.subscribe(body))
        if path == "/control/errors" and isinstance(body, dict):
            count = body.get("count")
            with b.lock:
                b.errors = bool(body.get("on"))
                b.error_count = count if b.errors and isinstance(count, int) and count > 0 else None
            return self.answer(200, {"errors": b.errors, "count": b.error_count})
        if path == "/control/reset":
            b.reset()
            return self.answer(200, {"reset": True})
        self.answer(404, {"error": "Not found"})

    def log_message(self, fmt, *args):
        pass


def main():
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    a = ap.parse_args()
    Handler.backend = Backend(a.data)
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("stand-in backend on http://127.0.0.1:%d (data %s)" % (a.port, a.data), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
