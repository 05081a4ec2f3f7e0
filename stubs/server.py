"""Stand-in for the app's two servers, the media service and the user service, on 127.0.0.1:8765
(or the port given), Python 3 standard library only. Works, creators, config and the latest version
come from data.json beside it; users and history live in memory. POST test/vip is for tests only."""
import json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
PAGE = 2  # works per home-page page
users = {}  # username -> {"password", "is_vip", "history"}


def find(kind, key):
    return next((x for x in DATA[kind] if key in (x["id"], x["link"])), None)


def parse_video(q):
    work = find("works", q.get("id"))
    if not work:
        return {"success": False, "tips": "未找到该作品"}
    return dict(success=True, media_type=work["type"], items=work["items"], title=work["title"],
                author=find("creators", work["creator"])["author"], cover_url=work["cover_url"])


def parse_home_page(q):
    creator = find("creators", q.get("id"))
    if not creator:
        return {"success": False, "tips": "未找到该主页"}
    cursor = int(q.get("max_cursor", 0))
    works = sorted((w for w in DATA["works"] if w["creator"] == creator["id"]), key=lambda w: -w["time"])
    older = [w for w in works if cursor == 0 or w["time"] < cursor]
    return dict(success=True, title=creator["author"]["nickname"], author=creator["author"],
                items=[item for w in older[:PAGE] for item in w["items"]], has_more=int(len(older) > PAGE),
                current_max_cursor=older[:PAGE][-1]["time"] if older else cursor)


def register(body):
    name = body.get("username")
    if not name or not body.get("password") or name in users:
        return {"success": False, "message": "用户名已存在" if name in users else "用户名和密码不能为空"}
    users[name] = {"password": body["password"], "is_vip": False, "history": []}
    return {"success": True, "username": name}


def login(body):
    user = users.get(body.get("username"))
    if not user or user["password"] != body.get("password"):
        return {"success": False, "message": "用户名或密码错误"}
    return {"success": True, "username": body["username"], "is_vip": user["is_vip"]}


def add_history(body):
    user = users.get(body.get("username"))
    if user:
        user["history"].insert(0, dict(body, date=time.strftime("%Y-%m-%d %H:%M:%S")))
    return {"success": bool(user), "message": None if user else "用户不存在"}


def get_history(q):
    user = users.get(q.get("username"))
    if not user:
        return {"success": False, "message": "用户不存在"}
    return {"success": True, "history": user["history"] if q.get("include_items") != "false" else None}


def make_vip(body):  # test-only
    if body.get("username") in users:
        users[body["username"]]["is_vip"] = True
    return {"success": body.get("username") in users}


# a path answers both methods but for history, whose GET is keyed "GET/history"
ROUTES = {"/jx": parse_video, "/dyzy": parse_home_page, "GET/history": get_history, "/history": add_history,
          "/api/config": lambda q: dict(DATA["config"], success=True),
          "/api/check_update": lambda q: dict(DATA["update"], success=True),
          "/register": register, "/login": login, "/test/vip": make_vip}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        self.answer(ROUTES.get("GET" + url.path) or ROUTES.get(url.path), {k: v[0] for k, v in parse_qs(url.query).items()})

    def do_POST(self):
        self.answer(ROUTES.get(self.path), json.loads(self.rfile.read(int(self.headers["Content-Length"])) or "{}"))

    def answer(self, route, arg):
        body = json.dumps(route(arg) if route else {"success": False}).encode()
        self.send_response(200 if route else 404)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass  # the tests read only the first line printed


server = ThreadingHTTPServer(("127.0.0.1", int((sys.argv + ["8765"])[1])), Handler)
print("stand-in listening on port", server.server_port, flush=True)
server.serve_forever()
