#!/usr/bin/env python3
"""Stand-in for the pack server (POST {apiPrefix}/catalyst/pack/client/info), for trying the app here.

Serves the apps in apps.json keyed by app_key; an unknown key gets a non-SUCCESS return_code.
Like any licence server's stand-in it always refuses: every app it knows comes back outside its
product period. Listens on 127.0.0.1 only.

    python3 stubs/packserver/pack_server.py [--port 8765] [--data stubs/packserver/apps.json]
"""
import argparse
import json
import os
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PATH = "/catalyst/pack/client/info"


EMPTY = {"pack_app_id": 0, "app_key": "", "deleted": False, "disabled": False, "product_level": "",
         "product_platform": "", "product_start_at": 0, "product_end_at": 0, "android_update_version": "",
         "android_update_package_url": "", "android_update_package_size": 0, "android_update_desc": "",
         "plugins": ""}


def answer(apps, body):
    try:
        request = json.loads(body or b"{}")
    except ValueError:
        return dict(EMPTY, return_code="FAIL", return_msg="bad request")
    app = apps.get(request.get("app_key"))
    if app is None or request.get("app_type") != "apk":
        return dict(EMPTY, return_code="FAIL", return_msg="unknown app")
    row = dict(app)
    # never a valid product period: the period always ended before now
    row["product_end_at"] = min(int(row.get("product_end_at", 0)), int(time.time()) - 86400)
    row["product_start_at"] = min(int(row.get("product_start_at", 0)), row["product_end_at"])
    row["plugins"] = json.dumps(row["plugins"], ensure_ascii=False)
    row.update(return_code="SUCCESS", return_msg="ok", app_key=request["app_key"])
    return row


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(__file__), "apps.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        apps = json.load(f)

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            if not self.path.endswith(PATH):
                self.send_error(404)
                return
            data = json.dumps(answer(apps, body), ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"pack server on http://127.0.0.1:{args.port}/api{PATH}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
