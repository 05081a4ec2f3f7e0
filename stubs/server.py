"""Stand-in for the app's media and user services on 127.0.0.1:8765 (or the port given): works,
creators, config and latest version from data.json; users and history in memory. A path takes a
GET query or a POST body alike; test/vip, for tests only, makes a user VIP."""
import json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(__file__), "data.json"), encoding="utf-8"))
users = {}  # username -> {"password", "is_vip", "history"}


def find(kind, key):
    return next((x for x in DATA[kind] if key in (x["id"], x["link"])), None)


def parse_video(q):
    work = find("works", q.get("id"))
    if not work:
        return {"success": False, "tips": "未找到该作品"}
    return dict(work, success=True, author=find("creators", work["creator"])["author"])


def parse_home_page(q, size=1):
    creator = find("creators", q.get("id"))
    if not creator:
        return {"success": False, "tips": "未找到该主页"}
    cursor = int(q.get("max_cursor", 0))
    older = sorted((w for w in DATA["works"] if w["creator"] == creator["id"] and (not cursor or w["time"] < cursor)),
                   key=lambda w: -w["time"])
    page = older[:size]
    return dict(success=True, title=creator["author"]["nickname"], author=creator["author"],
                items=[item for w in page for item in w["items"]],
                current_max_cursor=page[-1]["time"] if page else cursor, has_more=int(len(older) > size))


def register(body):
    name = body.get("username")
    if name in users:
        return {"success": False, "message": "用户名已存在"}
    users[name] = {"password": body["password"], "is_vip": False, "history": []}
    return {"success": True}


def login(body):
    user = users.get(body.get("username"))
    if not user or user["password"] != body.get("password"):
        return {"success": False, "message": "用户名或密码错误"}
    return {"success": True, "is_vip": user["is_vip"]}


def history(request):  # a POST, with a url, records a parse
    user = users.get(request.get("username"))
    if not user:
        return {"success": False, "message": "用户不存在"}
    if "url" in request:
        user["history"].insert(0, dict(request, date=time.strftime("%Y-%m-%d %H:%M:%S")))
    return {"success": True, "history": user["history"]}


def make_vip(body):
    user = users.get(body.get("username"))
    if user:
        user["is_vip"] = True
    return {"success": bool(user)}


ROUTES = {"/jx": parse_video, "/dyzy": parse_home_page, "/register": register, "/login": login,
          "/history": history, "/test/vip": make_vip, "/api/config": lambda q: dict(DATA["config"], success=True),
          "/api/check_update": lambda q: dict(DATA["update"], success=True)}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        self.answer(url.path, {k: v[0] for k, v in parse_qs(url.query).items()})

    def do_POST(self):
        self.answer(self.path, json.loads(self.rfile.read(int(self.headers["Content-Length"]))))

    def answer(self, path, request):
        route = ROUTES.get(path)
        self.send_response(200 if route else 404)
        self.end_headers()
        self.wfile.write(json.dumps(route(request) if route else {"success": False}).encode())

    def log_message(self, *args):
        pass  # the tests read only the first line


server = ThreadingHTTPServer(("127.0.0.1", int((sys.argv + ["8765"])[1])), Handler)
print("stand-in listening on port", server.server_port, flush=True)
server.serve_forever()
