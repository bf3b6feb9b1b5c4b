#!/usr/bin/env python3
"""Stand-in for the two servers the app calls, portal.example and attendance-server.example.

One HTTPS server on 127.0.0.1 answers both names from the data files beside it:
  GET  /api/version_check.php?app=NAME                       latest release of NAME (releases.json)
  GET  /api/attendance/get_school_settings.php?admin_id=N    the school's geofence (schools.json)
  POST /api/attendance/submit.php                            a teacher's attendance, checked and recorded
  GET  /downloads/FILE                                       a release's file (made of the release's bytes)
The JVM reaches it through -Djdk.net.hosts.file=stubs/server/hosts and a trust store made here.
Usage: stub_server.py WORKDIR [PORT]   (WORKDIR gets the certificate, trust store and records;
a releases.json or schools.json put there overrides the one here). It stops when its standard
input ends, as it does when the JVM that started it ends.
"""
import email.parser, email.policy, json, math, os, ssl, subprocess, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
NAMES = ["portal.example", "attendance-server.example"]
WORKDIR = HERE


def load(name):
    """A data file: WORKDIR's copy when a run has put one there, else the one beside this file."""
    path = os.path.join(WORKDIR, name)
    with open(path if os.path.exists(path) else os.path.join(HERE, name)) as f:
        return json.load(f)


def make_certificate(workdir):
    """A self-signed certificate for both names and a Java trust store that holds it."""
    cert, key, store = (os.path.join(workdir, n) for n in ("server.pem", "server.key", "truststore.p12"))
    if not os.path.exists(store):
        san = "subjectAltName=" + ",".join("DNS:" + n for n in NAMES)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-subj", "/CN=" + NAMES[0], "-addext", san, "-keyout", key, "-out", cert],
                       check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
                        "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, capture_output=True)
    return cert, key


def distance_m(lat1, lng1, lat2, lng2):
    r = 6371000.0
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def check_submission(fields, photo):
    """The server's verdict on one submission: (success, message)."""
    school = load("schools.json").get(fields.get("admin_id", ""))
    if school is None:
        return False, "Unknown school"
    if fields.get("teacher_id", "") not in school["teachers"]:
        return False, "Teacher not registered with this school"
    if not photo:
        return False, "Photo missing"
    if school["enforce_geofence"] == 1:
        try:
            d = distance_m(float(fields["latitude"]), float(fields["longitude"]), school["lat"], school["lng"])
        except (KeyError, ValueError):
            return False, "Location missing"
        if d > school["radius"]:
            return False, "You are %d m from school, outside the allowed %d m" % (d, school["radius"])
    return True, "Attendance marked for %s" % fields["teacher_id"]


class Handler(BaseHTTPRequestHandler):
    def answer(self, obj, status=200, body=None, kind="application/json"):
        data = body if body is not None else json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path == "/api/version_check.php":
            release = load("releases.json").get(query.get("app", ""))
            self.answer(release if release else {"error": "Unknown app"})
        elif url.path == "/api/attendance/get_school_settings.php":
            school = load("schools.json").get(query.get("admin_id", ""))
            if school is None:
                self.answer({"error": "Unknown admin_id"})
            else:
                self.answer({k: school[k] for k in ("lat", "lng", "radius", "enforce_geofence")})
        elif url.path.startswith("/downloads/"):
            names = [r["update_url"] for r in load("releases.json").values()]
            if any(urlparse(u).path == url.path for u in names):
                self.answer(None, body=("release " + url.path).encode() * 64, kind="application/vnd.android.package-archive")
            else:
                self.answer({"error": "Not found"}, status=404)
        else:
            self.answer({"error": "Not found"}, status=404)

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        if url.path != "/api/attendance/submit.php":
            return self.answer({"error": "Not found"}, status=404)
        head = ("Content-Type: %s\r\n\r\n" % self.headers.get("Content-Type", "")).encode()
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
        fields, photo = {}, b""
        for part in message.iter_parts() if message.is_multipart() else []:
            name = part.get_param("name", header="content-disposition")
            if part.get_filename() is not None:
                photo = part.get_payload(decode=True) or b""
            else:
                fields[name] = part.get_payload(decode=True).decode()
        success, text = check_submission(fields, photo)
        with open(os.path.join(WORKDIR, "submissions.jsonl"), "a") as f:
            f.write(json.dumps(dict(fields, photo_bytes=len(photo), success=success, message=text,
                                    time=int(time.time()))) + "\n")
        self.answer({"success": success, "message": text})

    def log_message(self, *args):
        pass


def main():
    global WORKDIR
    workdir = WORKDIR = os.path.abspath(sys.argv[1])
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 443
    os.makedirs(workdir, exist_ok=True)
    cert, key = make_certificate(workdir)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("ready", flush=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.stdin.read()


if __name__ == "__main__":
    main()
