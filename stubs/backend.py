#!/usr/bin/env python3
"""Stand-in for the case diary's PHP backend, which can't be had: a small in-memory server.

It answers the app's form-encoded POSTs with {"success": "1"|"0", "message": ...} as the app reads them,
keeping users, cases and clients in memory, each user's own. The one account comes from account.json
beside it. The file name ends the call (/munshi/, /api/ and /shikara/ are one backend).
It serves https on 127.0.0.1:443 with the certificate and key that mvn test makes in target/ (the test JVM trusts it).
Run by hand: sudo python3 stubs/backend.py target/backend.pem target/backend-key.pem  (pass another port as a third argument)
"""
import errno
import itertools
import json
import os
import signal
import ssl
import sys
from datetime import date, datetime
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATE_FORMAT = "%a %b %d %Y"  # the app's "E MMM dd yyyy"
CASE_FIELDS = ["name", "caseno", "case_type", "court_name", "name_one", "name_two", "description", "datte", "notes"]
CLIENT_FIELDS = ["name", "case_name", "address", "city", "country", "phn"]

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "account.json")) as f:
    account = json.load(f)
users = {account["unique_id"]: account}
cases = {}    # unique_id -> case, with its user_id
clients = {}  # id -> client, with its user_id
ids = itertools.count(1)


def answer(ok, message):
    return {"success": "1" if ok else "0", "message": message}


def listing(records, user_id, keys, **match):
    found = [{k: r[k] for k in keys} for r in records.values()
             if r["user_id"] == user_id and all(r[k] == v for k, v in match.items())]
    return answer(bool(found), found or "No record found")


def login(p):
    user = next((u for u in users.values()
                 if u["username"] == p.get("username") and u["password"] == p.get("password")), None)
    if user is None:
        return answer(False, "Invalid username or password")
    return answer(True, {k: user[k] for k in ["unique_id", "name", "username", "email", "phone"]})


def passwordupdate(p):
    user = users.get(p.get("unique_id"))
    if user is None or user["password"] != p.get("old_pass") or not p.get("new_pass"):
        return answer(False, "Password not changed")
    user["password"] = p["new_pass"]
    return answer(True, "Password changed")


def addcase(p):
    if p.get("user_id") not in users:
        return answer(False, "Unknown user")
    case_id = p.get("case_id", "")
    if case_id:
        case = cases.get(case_id)
        if case is None or case["user_id"] != p["user_id"]:
            return answer(False, "No such case")
    else:
        case_id = str(next(ids))
        case = cases[case_id] = {"unique_id": case_id, "user_id": p["user_id"], "valu": "0"}
    case.update({k: p.get(k, "") for k in CASE_FIELDS})
    return answer(True, "Case saved")


def caseupdate(p):
    case = cases.get(p.get("unique_id"))
    if case is None or p.get("value") not in ("0", "1"):
        return answer(False, "Not updated")
    case["valu"] = p["value"]
    return answer(True, "Updated")


def addclient(p):
    if p.get("user_id") not in users:
        return answer(False, "Unknown user")
    client_id = str(next(ids))
    clients[client_id] = dict({k: p.get(k, "") for k in CLIENT_FIELDS}, id=client_id, user_id=p["user_id"])
    return answer(True, "Client added")


def clientupdate(p):
    client = clients.get(p.get("client_id"))
    if client is None:
        return answer(False, "No such client")
    client.update({k: p.get(k, "") for k in CLIENT_FIELDS})
    return answer(True, "Client updated")


def delete(records, key):
    def call(p):
        found = records.pop(p.get(key), None) is not None
        return answer(found, "Deleted" if found else "No such record")
    return call


def hearing_day(case):
    try:
        return datetime.strptime(case["datte"], DATE_FORMAT).date()
    except ValueError:
        return None


def notification():
    upcoming = sorted((c for c in cases.values() if (hearing_day(c) or date.min) >= date.today()), key=hearing_day)
    items = "".join("<li>%s: %s (%s), %s</li>" % tuple(escape(c[k]) for k in ["datte", "name", "caseno", "court_name"])
                    for c in upcoming)
    return "<!DOCTYPE html><html><body><h1>Alerts</h1>%s</body></html>" % (
        "<ul>%s</ul>" % items if items else "<p>No upcoming hearings</p>")


CALLS = {
    "login.php": login,
    "passwordupdate.php": passwordupdate,
    "fetchcases.php": lambda p: listing(cases, p.get("user_id"), ["unique_id"] + CASE_FIELDS + ["valu"]),
    "fetchcase.php": lambda p: listing(cases, p.get("user_id"), ["unique_id"] + CASE_FIELDS + ["valu"], datte=p.get("date")),
    "addcase.php": addcase,
    "caseupdate.php": caseupdate,
    "case_del.php": delete(cases, "case_id"),
    "fetchclient.php": lambda p: listing(clients, p.get("user_id"), ["id"] + CLIENT_FIELDS),
    "addclient.php": addclient,
    "clientupdate.php": clientupdate,
    "clientdel.php": delete(clients, "client_id"),
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # so it answers the app's "Expect: 100-continue" at once, as a web server does

    def reply(self, body, kind):
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def call(self):
        return self.path.split("?")[0].rsplit("/", 1)[-1]

    def do_GET(self):
        if self.call() == "notification.php":
            self.reply(notification(), "text/html")
        else:
            self.send_error(404)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        handler = CALLS.get(self.call())
        if handler is None:
            return self.do_GET()
        self.reply(json.dumps(handler(form)), "application/json")


if __name__ == "__main__":
    certificate, key = sys.argv[1:3]
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    try:
        server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    except OSError as e:
        # mvn test starts one beside the tests; one that already answers on the port serves them instead
        print("backend stand-in not started on port %d: %s" % (port, e.strerror), flush=True)
        sys.exit(0 if e.errno == errno.EADDRINUSE else 1)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(certificate, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("backend stand-in listening on https://127.0.0.1:%d" % port, flush=True)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # Maven stops it after the tests
    server.serve_forever()
