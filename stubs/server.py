# Stand-in for the app's contents server (the GTFS database download) and the transit
# operator's realtime API, which cannot be had here. Usage: python3 stubs/server.py PORT
import json
import os
import sqlite3
import sys
import tempfile
import time
from http.server import BaseHTTPRequestHandler, HTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DB_PATH = os.path.join(tempfile.mkdtemp(), "gtfs_milan.db")
with open(os.path.join(HERE, "gtfs.sql")) as f:
    db = sqlite3.connect(DB_PATH)
    db.executescript(f.read())
    db.commit()
    db.close()
with open(DB_PATH, "rb") as f:
    DB_BYTES = f.read()

STOP_PREFIX = "/TPPortalBackEnd/geodata/pois/stops/"
SECONDS = ("(substr(st.departure_time, 1, length(st.departure_time) - 6) * 3600"
           " + substr(st.departure_time, -5, 2) * 60 + substr(st.departure_time, -2))")


def lines(stop_id):
    t = time.localtime()
    now = t.tm_hour * 3600 + t.tm_min * 60 + t.tm_sec
    db = sqlite3.connect(DB_PATH)
    rows = db.execute(
        "SELECT r.route_short_name, MIN(" + SECONDS + ") FROM stop_times st"
        " JOIN trips t ON t.trip_id = st.trip_id JOIN routes r ON r.route_id = t.route_id"
        " WHERE st.stop_id = ? AND " + SECONDS + " > ? GROUP BY r.route_short_name",
        (stop_id, now)).fetchall()
    db.close()
    result = []
    for name, departure in rows:
        wait = departure - now
        msg = "in arrivo" if wait < 120 else "%d min" % (wait // 60)
        result.append({"Line": {"LineId": name}, "WaitMessage": msg})
    return result[0] if len(result) == 1 else result


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path == "/bus/gtfs_milan.db":
            self.reply(DB_BYTES, "application/octet-stream")
        elif self.path.startswith(STOP_PREFIX):
            body = json.dumps({"Lines": lines(self.path[len(STOP_PREFIX):])})
            self.reply(body.encode(), "application/json")
        else:
            self.send_error(404)

    def reply(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print("listening on %s" % sys.argv[1], flush=True)
server.serve_forever()
