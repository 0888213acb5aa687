# Stand-in for the app's PHP backend (index.php?type=<action>), written for tests and the demo start.
# Run: python3 stubs/backend/server.py --port 0 --data DIR   (prints "PORT <n>", serves on 127.0.0.1 until killed)
import argparse
import base64
import binascii
import copy
import glob
import hashlib
import importlib.util
import json
import mimetypes
import os
import re
import secrets
import shutil
import sys
import threading
import time
import traceback
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

# Run as a script this module is __main__; business.py does `from server import ...` and must get this same module.
sys.modules.setdefault("server", sys.modules[__name__])
HERE = os.path.dirname(os.path.abspath(__file__))
if HERE not in sys.path:
    sys.path.insert(0, HERE)

STORE = {}
SEED = {}
ACTIONS = {}
LOCK = threading.RLock()
CONF = {"dir": os.path.abspath("."), "port": 0}
OTP_TTL = 300            # an OTP is valid for 5 minutes
RESET_WINDOW = 600       # a verified OTP allows a password/PIN reset without a session for 10 minutes
SECRET_COLS = ("password_hash", "pin_hash", "session_token", "bound_device_id", "biometric_challenge",
               "finger_print_token")
APP_LISTS = {"admin_app_details": "Admin App", "user_app_details": "User App",
             "bot_app_details": "Automation Bot App", "super_admin_app_details": "Super Admin App"}


# ---------------------------------------------------------------- core API (used by business.py)
def action(name):
    def register(fn):
        ACTIONS[name] = fn
        return fn
    return register


def ok(message, data=None, **extra):
    reply = {"status": 1, "message": message}
    if data is not None:
        reply["data"] = data
    reply.update(extra)
    return reply


def fail(message, **extra):
    reply = {"status": 0, "message": message}
    reply.update(extra)
    return reply


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def base_url():
    return "http://127.0.0.1:%d" % CONF["port"]


def next_id(table):
    return max((int(r.get("id") or 0) for r in STORE.get(table, [])), default=0) + 1


def save():
    path = os.path.join(CONF["dir"], "store.json")
    tmp = path + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(STORE, f, ensure_ascii=False, indent=1)
    os.replace(tmp, path)


def admin_for(p):
    token = p.get("token", "")
    return next((a for a in STORE.get("super_admin", []) if token and a.get("session_token") == token), None)


# ---------------------------------------------------------------- small helpers
def rows(table):
    return STORE.setdefault(table, [])


def find(table, **match):
    return next((r for r in rows(table) if all(str(r.get(k)) == str(v) for k, v in match.items())), None)


def sha(text):
    return hashlib.sha256(text.encode("utf-8")).hexdigest()


def image(b64):
    """Decoded JPEG/PNG bytes and extension, or (None, None)."""
    try:
        data = base64.b64decode(b64 or "")
    except (binascii.Error, ValueError):
        return None, None
    ext = ".jpg" if data[:3] == b"\xff\xd8\xff" else ".png" if data[:8] == b"\x89PNG\r\n\x1a\n" else None
    return (data, ext) if ext else (None, None)


def file_url(path):
    return "%s/files/%s" % (base_url(), os.path.basename(path))


def files_dir():
    path = os.path.join(CONF["dir"], "files")
    os.makedirs(path, exist_ok=True)
    return path


def store_file(name, data):
    name = "%s_%s" % (secrets.token_hex(6), re.sub(r"[^A-Za-z0-9._-]", "_", os.path.basename(name)) or "file")
    path = os.path.join(files_dir(), name)
    with open(path, "wb") as f:
        f.write(data)
    return name, path


def public(row, hidden=SECRET_COLS):
    return {k: v for k, v in row.items() if k not in hidden}


def newest_first(items):
    return sorted(items, key=lambda r: (str(r.get("created_at") or r.get("login_time") or ""), int(r.get("id") or 0)),
                  reverse=True)


def deliver(channel, to, code):
    line = {"channel": channel, "to": to, "code": code, "time": now()}
    with open(os.path.join(CONF["dir"], "outbox.jsonl"), "a", encoding="utf-8") as f:
        f.write(json.dumps(line, ensure_ascii=False) + "\n")


def need_admin(fn):
    """Refuses a missing or unknown session token; passes the admin row on."""
    def wrapped(p, files):
        admin = admin_for(p)
        return fn(p, files, admin) if admin else fail("Invalid token")
    return wrapped


# ---------------------------------------------------------------- branding, login, device log
@action("get_super_admin_data_for_globally")
def globally(p, files):
    brand = find("branding", app_id=p.get("app_id", ""))
    if not brand or brand.get("app_secret") != p.get("app_secret"):
        return fail("Invalid app credentials")
    admin = rows("super_admin")[0]
    keep = ("user_id", "name", "business_name", "domain_name", "logo", "first_slogan", "second_slogan",
            "third_slogan", "global_sms_status", "global_email_service_enable", "status", "level")
    app = public(brand, ("app_secret",))
    app["logo"] = admin.get("logo") or brand.get("logo", "")
    return ok("Data found", {"super_admin": {k: admin.get(k) for k in keep}, "app": app})


def login_user(a):
    keys = ("id", "user_id", "name", "email", "phone", "domain_name", "business_name", "level", "status",
            "is_phone_verified", "is_email_verified", "global_sms_status", "global_email_service_enable",
            "is_biometric_login_enable")
    return {k: a.get(k) for k in keys}


def locked_elsewhere(a, device_id):
    return bool(a.get("bound_device_id")) and a["bound_device_id"] != device_id


def start_session(a, device_id):
    a["session_token"] = secrets.token_hex(32)
    a["last_login"] = now()
    a["login_count"] = int(a.get("login_count") or 0) + 1
    if device_id:
        a["bound_device_id"] = device_id
    save()
    return ok("Login successful", {"token": a["session_token"], "super_admin_user": login_user(a)})


@action("super_admin_login")
def super_admin_login(p, files):
    a = find("super_admin", phone=p.get("mobile", "").strip())
    if not a or a.get("deleted_at"):
        return fail("Invalid phone number or PIN")
    if "password" in p and sha(p["password"]) != a["password_hash"]:
        return fail("Invalid password")
    if sha(p.get("pin", "")) != a["pin_hash"]:
        return fail("Invalid phone number or PIN")
    if locked_elsewhere(a, p.get("device_id", "")):
        return fail("This account is locked to another device. Reset the device from Settings on that device.")
    return start_session(a, p.get("device_id", ""))


@action("insert_device_log_data")
def insert_device_log_data(p, files):
    a = find("super_admin", user_id=p.get("user_id", ""))
    if not a:
        return fail("Unknown user")
    for old in rows("super_admin_device_log"):
        if old.get("user_id") == a["user_id"] and old.get("device_status") == "Active":
            old["device_status"] = "Inactive"
    keys = ("device_id", "manufacturer", "model", "brand", "device", "os_version", "ipv4", "ipv6",
            "latitude", "longitude")
    row = {"id": next_id("super_admin_device_log"), "user_id": a["user_id"], "level": p.get("level", "")}
    row.update({k: p.get(k, "") for k in keys})
    row.update({"login_time": now(), "device_status": "Active"})
    rows("super_admin_device_log").append(row)
    a["device_ip_address"] = row["ipv4"]
    save()
    return ok("Device log saved", {"id": row["id"]})


@action("reset_super_admin_device")
@need_admin
def reset_super_admin_device(p, files, a):
    a["bound_device_id"] = ""
    for log in rows("super_admin_device_log"):
        if log.get("user_id") == a["user_id"]:
            log["device_status"] = "Reset"
    save()
    return ok("Device reset. The account can now be used on a new device.")


# ---------------------------------------------------------------- OTP
@action("send_otp")
def send_otp(p, files):
    kind = p.get("otp_type", "")
    if kind not in ("phone", "email"):
        return fail("Invalid OTP type")
    to = p.get(kind, "").strip()
    a = find("super_admin", **{kind: to}) if to else None
    if not a:
        return fail("No account found for this " + kind)
    flag = "global_sms_status" if kind == "phone" else "global_email_service_enable"
    if int(a.get(flag) or 0) != 1:
        return fail(("SMS" if kind == "phone" else "Email") + " service is disabled")
    code = "%06d" % secrets.randbelow(1000000)
    otp_token = secrets.token_hex(16)
    rows("otp_codes").append({"id": next_id("otp_codes"), "otp_token": otp_token, "otp_type": kind, "to": to,
                              "code_hash": sha(code), "expires_at": time.time() + OTP_TTL,
                              "verified_at": 0, "created_at": now()})
    save()  # stored before it is sent, so a code in the outbox is always in the store
    deliver("sms" if kind == "phone" else "email", to, code)
    return ok("OTP sent", {"otp_token": otp_token})


@action("verify_otp")
def verify_otp(p, files):
    row = find("otp_codes", otp_token=p.get("otp_token", ""))
    if not row or row.get("verified_at"):
        return fail("Invalid OTP")
    if time.time() > row["expires_at"]:
        return fail("OTP expired")
    if sha(p.get("otp", "").strip()) != row["code_hash"]:
        return fail("Invalid OTP")
    row["verified_at"] = time.time()
    a = find("super_admin", **{row["otp_type"]: row["to"]})
    if a:
        a["is_phone_verified" if row["otp_type"] == "phone" else "is_email_verified"] = 1
    save()
    return ok("Verified")


def recently_verified_admin():
    """The admin whose phone/email OTP was verified in the last RESET_WINDOW seconds (used once)."""
    for row in reversed(rows("otp_codes")):
        if row.get("verified_at") and time.time() - row["verified_at"] < RESET_WINDOW:
            row["verified_at"] = 1  # consumed
            return find("super_admin", **{row["otp_type"]: row["to"]})
    return None


@action("reset_super_admin_password_pin")
def reset_super_admin_password_pin(p, files):
    a = admin_for(p) or recently_verified_admin()
    if not a:
        return fail("Invalid token")
    kind, value = p.get("reset_type", ""), p.get("reset_value", "")
    if kind == "password":
        if len(value) < 6:
            return fail("Password must be at least 6 characters")
        a["password_hash"] = sha(value)
    elif kind == "pin":
        if not re.fullmatch(r"\d{6}", value):
            return fail("PIN must be 6 digits")
        a["pin_hash"] = sha(value)
    else:
        return fail("Invalid reset type")
    a["updated_at"] = now()
    save()
    return ok("Your %s has been reset" % ("password" if kind == "password" else "PIN"))


# ---------------------------------------------------------------- biometric
@action("getBiometricServerToken")
@need_admin
def get_biometric_server_token(p, files, a):
    a["biometric_challenge"] = secrets.token_hex(24)
    save()
    fpt = a.get("finger_print_token", "") if int(a.get("is_biometric_login_enable") or 0) == 1 else ""
    return ok("Biometric server token issued", {"biometricServerToken": a["biometric_challenge"],
                                                "finger_print_token": fpt})


def take_challenge(a, p):
    good = bool(a.get("biometric_challenge")) and a["biometric_challenge"] == p.get("biometricServerToken")
    a["biometric_challenge"] = ""
    return good


@action("enable_biometric_authenticate")
@need_admin
def enable_biometric(p, files, a):
    if not take_challenge(a, p):
        save()
        return fail("Invalid biometric server token")
    a["is_biometric_login_enable"] = 1
    a["finger_print_token"] = secrets.token_hex(24)
    save()
    return ok("Biometric login enabled")


@action("disable_biometric_authenticate")
@need_admin
def disable_biometric(p, files, a):
    if not take_challenge(a, p):
        save()
        return fail("Invalid biometric server token")
    a["is_biometric_login_enable"] = 0
    a["finger_print_token"] = ""
    save()
    return ok("Biometric login disabled")


@action("biometric_authentication_Login")
@need_admin
def biometric_login(p, files, a):
    challenge_ok = take_challenge(a, p)
    if int(a.get("is_biometric_login_enable") or 0) != 1:
        save()
        return fail("Biometric login is not enabled")
    if not challenge_ok or p.get("fingerPrintToken") != a.get("finger_print_token"):
        save()
        return fail("Biometric authentication failed")
    if locked_elsewhere(a, p.get("device_id", "")):
        save()
        return fail("This account is locked to another device. Reset the device from Settings on that device.")
    return start_session(a, p.get("device_id", ""))


# ---------------------------------------------------------------- app data snapshot
@action("get_super_admin_app_data")
@need_admin
def get_super_admin_app_data(p, files, a):
    logs = newest_first(rows("super_admin_device_log"))
    data = {
        "super_admin": [public(a)],
        "admin_users": rows("admin_users"),
        "super_admin_announcements": newest_first(rows("announcements")),
        "superAdminNotifications": [dict(n, notification_id=n["id"]) for n in newest_first(rows("super_admin_notifications"))],
        "super_admin_allAds": rows("ads"),
        "admin_sms_settings": rows("sms_settings"),
        "all_user_plans": rows("subscription_plans"),
        "super_admin_device_log": [r for r in logs if r.get("user_id") == a["user_id"]],
        "all_admin_device_log": [r for r in logs if r.get("level") != "Super Admin"],
        "smtp_configurations": rows("smtp_settings"),
        "super_admin_transactions": newest_first(rows("transactions")),
        "all_subscribe_users": rows("subscribers"),
    }
    releases = newest_first(rows("app_releases"))
    for key, target in APP_LISTS.items():
        data[key] = [r for r in releases if r.get("target_app") == target]
    return ok("Data found", data)


@action("super_admin_notification_update")
def super_admin_notification_update(p, files):
    n = find("super_admin_notifications", id=p.get("notification_id_sa", ""))
    if not n:
        return fail("Notification not found")
    if p.get("notification_delete") == "1":
        rows("super_admin_notifications").remove(n)
        message = "Notification deleted"
    else:
        n["is_read"], n["updated_at"] = 1, now()
        message = "Notification marked as read"
    save()
    return ok(message)


@action("save_fcm_token")
@need_admin
def save_fcm_token(p, files, a):
    fcm = p.get("fcmToken", "")
    if not fcm:
        return fail("FCM token missing")
    row = find("fcm_tokens", fcm_token=fcm)
    if not row:
        row = {"id": next_id("fcm_tokens"), "fcm_token": fcm, "created_at": now()}
        rows("fcm_tokens").append(row)
    row.update({"user_id": a["user_id"], "user_type": p.get("userType", ""), "phone": p.get("phone", ""),
                "device_info": p.get("device_info", ""), "ip_address": p.get("ip_address", ""), "updated_at": now()})
    save()
    return ok("FCM token saved")


@action("check_app_update")
def check_app_update(p, files):
    releases = [r for r in rows("app_releases") if r.get("target_app") == p.get("target_app")
                and r.get("apk_url")]
    if not releases:
        return fail("No release found")
    latest = max(releases, key=lambda r: (int(r.get("version_code") or 0), int(r.get("id") or 0)))
    return ok("Latest release", latest)


@action("update_user_count")
def update_user_count(p, files):
    r = find("app_releases", id=p.get("app_update_id", ""))
    if not r:
        return fail("Release not found")
    r["update_user"] = int(r.get("update_user") or 0) + 1
    save()
    return ok("Update count saved")


# ---------------------------------------------------------------- settings
def set_flag(a, column, value):
    if value not in ("0", "1"):
        return fail("Invalid status")
    a[column], a["updated_at"] = int(value), now()
    save()
    return ok("%s %s" % ("Global SMS service" if column == "global_sms_status" else "Global email service",
                         "enabled" if value == "1" else "disabled"))


@action("update_global_sms_status")
@need_admin
def update_global_sms_status(p, files, a):
    return set_flag(a, "global_sms_status", p.get("sms_status", ""))


@action("update_global_email_status")
@need_admin
def update_global_email_status(p, files, a):
    return set_flag(a, "global_email_service_enable", p.get("email_status", ""))


def update_config(table, p, columns, ints):
    column, value = p.get("columnName", ""), p.get("value", "").strip()
    if column not in columns:
        return fail("Invalid column")
    if not value:
        return fail("Value cannot be empty")
    if not rows(table):
        return fail("Configuration not found")
    row = rows(table)[0]
    if column in ints:
        if not value.isdigit():
            return fail("Value must be a number")
        value = int(value)
    row[column], row["updated_at"] = value, now()
    if column == "smtp_username":
        row["from_email"] = value
    save()
    return ok("Configuration updated")


@action("update_sms_configareation")
@need_admin
def update_sms_config(p, files, a):
    return update_config("sms_settings", p, ("provider_name", "sender_id", "api_url", "api_key", "sms_type",
                                             "is_active"), ("is_active",))


@action("update_smtp_configareations")
@need_admin
def update_smtp_config(p, files, a):
    return update_config("smtp_settings", p, ("smtp_name", "smtp_host", "smtp_port", "smtp_username",
                                              "smtp_password", "reply_to_email", "reply_to_name",
                                              "encryption_type", "status"), ("smtp_port",))


# ---------------------------------------------------------------- profile
PROFILE_FIELDS = {"Business Name": "business_name", "Business Owner Name": "name", "Phone Number": "phone",
                  "Email": "email", "Business Slogan": "first_slogan"}


def top_up(a, value):
    try:
        amount = float(value)
    except ValueError:
        return fail("Enter a valid amount")
    if amount <= 0:
        return fail("Enter a valid amount")
    old = float(a.get("balance") or 0)
    a["balance"] = round(old + amount, 2)
    tid = next_id("transactions")
    rows("transactions").append({"id": tid, "super_admin_id": a["user_id"], "admin_id": "", "transaction_type": "Credit",
                                 "amount": amount, "old_balance": old, "new_balance": a["balance"],
                                 "reference_id": "TOPUP%s%04d" % (datetime.now().strftime("%Y%m%d%H%M%S"), tid),
                                 "description": "Main balance top-up", "status": "Success", "created_at": now()})
    return ok("Balance added. New balance %.2f BDT" % a["balance"])


@action("update_super_admin_profile")
@need_admin
def update_super_admin_profile(p, files, a):
    field, value = p.get("field", ""), p.get("value", "").strip()
    if not value:
        return fail("Value cannot be empty")
    if field == "Account Main Balance":
        reply = top_up(a, value)
    elif field == "Application Charge Status":
        a["app_charge_status"] = 1 if value.lower() == "active" else 0
        reply = ok("Application charge is now %s" % ("Active" if a["app_charge_status"] else "Inactive"))
    elif field in PROFILE_FIELDS:
        column = PROFILE_FIELDS[field]
        if column in ("phone", "email") and a.get(column) != value:
            a["is_phone_verified" if column == "phone" else "is_email_verified"] = 0
        a[column] = value
        if column == "first_slogan":  # the app edits the whole slogan line as one text
            a["second_slogan"] = a["third_slogan"] = ""
        reply = ok("%s updated" % field)
    else:
        return fail("Unknown field")
    if reply["status"] == 1:
        a["updated_at"] = now()
        save()
    return reply


@action("upload_super_admin_profile_image")
@need_admin
def upload_super_admin_profile_image(p, files, a):
    data, ext = image(p.get("logo_image"))
    if not ext:
        return fail("Invalid image")
    name, _ = store_file("logo" + ext, data)
    a["logo"], a["updated_at"] = file_url(name), now()
    save()
    return ok("Profile image updated", {"logo_url": a["logo"]})


# ---------------------------------------------------------------- announcements
def announcement_fields(p):
    title, message, status = p.get("title", "").strip(), p.get("message", "").strip(), p.get("status", "")
    if not title or not message:
        return None, fail("Title and message are required")
    if status not in ("0", "1"):
        return None, fail("Invalid status")
    return {"title": title, "message": message, "status": status}, None


@action("add_announcement")
@need_admin
def add_announcement(p, files, a):
    fields, error = announcement_fields(p)
    if error:
        return error
    row = {"id": next_id("announcements"), "super_admin_id": a["user_id"], "role": "Super Admin",
           "created_at": now(), "updated_at": now()}
    row.update(fields)
    rows("announcements").append(row)
    save()
    return ok("Announcement published" if fields["status"] == "1" else "Announcement saved as draft")


@action("update_announcement")
@need_admin
def update_announcement(p, files, a):
    row = find("announcements", id=p.get("id", ""))
    if not row:
        return fail("Announcement not found")
    fields, error = announcement_fields(p)
    if error:
        return error
    row.update(fields, updated_at=now())
    save()
    return ok("Announcement updated")


@action("delete_announcement")
@need_admin
def delete_announcement(p, files, a):
    row = find("announcements", id=p.get("id", ""))
    if not row:
        return fail("Announcement not found")
    rows("announcements").remove(row)
    save()
    return ok("Announcement deleted")


# ---------------------------------------------------------------- HTTP
def parse_multipart(ctype, body):
    boundary = ctype.split("boundary=", 1)[1].split(";")[0].strip().strip('"').encode()
    fields, files = {}, {}
    for part in body.split(b"--" + boundary)[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        disp = {}
        for line in head.decode("utf-8", "replace").split("\r\n"):
            if line.lower().startswith("content-disposition:"):
                for item in line.split(";")[1:]:
                    key, _, val = item.strip().partition("=")
                    disp[key.lower()] = val.strip('"')
        if "name" not in disp:
            continue
        if "filename" in disp:
            _, path = store_file(disp["filename"], data)
            files[disp["name"]] = {"filename": disp["filename"], "path": path, "size": len(data)}
        else:
            fields[disp["name"]] = data.decode("utf-8", "replace")
    return fields, files


def parse_body(ctype, body):
    if ctype.lower().startswith("multipart/form-data"):
        return parse_multipart(ctype, body)
    form = parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
    return {k: v[-1] for k, v in form.items()}, {}


def reset_store():
    STORE.clear()
    STORE.update(copy.deepcopy(SEED))
    open(os.path.join(CONF["dir"], "outbox.jsonl"), "w").close()
    save()


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, obj, code=200):
        self.send(code, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8")

    def do_GET(self):
        path = urlparse(self.path).path
        name = os.path.basename(path)
        full = os.path.join(files_dir(), name)
        if not path.startswith("/files/") or not name or not os.path.isfile(full):
            return self.send(404, b"Not found", "text/plain")
        with open(full, "rb") as f:
            self.send(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if url.path == "/__reset":
            with LOCK:
                reset_store()
            return self.reply(ok("Store reset"))
        name = parse_qs(url.query).get("type", [""])[0]
        with LOCK:
            try:
                p, files = parse_body(self.headers.get("Content-Type", ""), body)
                fn = ACTIONS.get(name)
                result = fn(p, files) if fn else fail("Unknown action")
            except Exception as e:
                traceback.print_exc()
                return self.reply(fail("Server error: %s" % e), 500)
        self.reply(result)


def load_seed():
    SEED.clear()
    for path in sorted(glob.glob(os.path.join(HERE, "seed*.json"))):
        with open(path, encoding="utf-8") as f:  # "{files}" stands for this server's own /files/ URL
            for table, table_rows in json.loads(f.read().replace("{files}", base_url() + "/files")).items():
                if isinstance(table_rows, list):  # skips the "_comment" line
                    SEED.setdefault(table, []).extend(table_rows)
    if "business" in sys.modules:
        sys.modules["business"].rebase_seed(SEED)


if importlib.util.find_spec("business") is not None:
    import business  # noqa: E402,F401  (registers the business actions)


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's PHP backend")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", required=True)
    args = ap.parse_args()
    CONF["dir"] = os.path.abspath(args.data)
    shutil.copytree(os.path.join(HERE, "files"), files_dir(), dirs_exist_ok=True)  # the seed's images
    srv = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    CONF["port"] = srv.server_address[1]
    load_seed()
    store_path = os.path.join(CONF["dir"], "store.json")
    if os.path.exists(store_path):
        with open(store_path, encoding="utf-8") as f:
            STORE.update(json.load(f))
    else:
        STORE.update(copy.deepcopy(SEED))
    save()
    print("PORT %d" % CONF["port"], flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
