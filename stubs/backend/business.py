# Stand-in for the app's PHP backend: business actions (resellers, reports, ads, app releases, plans), written for tests and the demo start.
import json
import os
import re
import secrets
from datetime import date, datetime, timedelta

from server import action, save, ok, fail, admin_for, now, next_id, store_file, file_url, rows, find, image

APPS = ("Admin App", "User App", "Automation Bot App", "Super Admin App")
AD_TYPES = ("banner", "popup", "slider")
PLAN_COLUMNS = {"price": float, "duration_days": int, "max_users": int, "max_api_calls": int, "commission_editable": int,
                "ads_enabled": int, "priority_support": int, "custom_domain": int, "status": str}
FLAGS = ("commission_editable", "ads_enabled", "priority_support", "custom_domain")
SEED_TABLES = ("admin_users", "transactions", "ads", "app_releases", "subscription_plans", "subscribers")
DATE_RE = re.compile(r"^\d{4}-\d{2}-\d{2}( \d{2}:\d{2}:\d{2})?$")


def permissions(text):
    try:
        perm = json.loads(text or "")
    except ValueError:
        return None
    if not isinstance(perm, dict) or any(v not in (0, 1) for v in perm.values()):
        return None
    return json.dumps(perm, separators=(",", ":"))


def add_transaction(a, admin_id, kind, amount, description):
    old = float(a.get("balance") or 0)
    a["balance"] = round(old + amount if kind == "Credit" else old - amount, 2)
    tid = next_id("transactions")
    rows("transactions").append({"id": tid, "super_admin_id": a["user_id"], "admin_id": admin_id, "transaction_type": kind,
                                 "amount": amount, "old_balance": old, "new_balance": a["balance"],
                                 "reference_id": "TRX%s%04d" % (datetime.now().strftime("%Y%m%d%H%M%S"), tid),
                                 "description": description, "status": "Success", "created_at": now()})


def subscribe(admin, plan_name):
    """Starts the admin's subscription to the plan (one subscription row per admin) and recounts plan users."""
    plan = next((pl for pl in rows("subscription_plans") if pl["name"].lower() == plan_name.lower()), None)
    sub = find("subscribers", user_id=admin["user_id"])
    if not sub:
        sid = next_id("subscribers")
        sub = {"id": sid, "subscription_id": sid}
        rows("subscribers").append(sub)
    start = datetime.now()
    sub.update({"plan_id": plan["id"], "user_id": admin["user_id"], "subscription_status": "Active",
                "start_date": start.strftime("%Y-%m-%d %H:%M:%S"),
                "end_date": (start + timedelta(days=int(plan["duration_days"]))).strftime("%Y-%m-%d %H:%M:%S"),
                "name": admin["name"], "email": admin["email"], "phone": admin["phone"],
                "business_name": admin["business_name"], "logo": admin["logo"] or None, "plan_type": plan["name"]})
    for pl in rows("subscription_plans"):
        pl["total_users"] = sum(1 for s in rows("subscribers")
                                if s["plan_type"] == pl["name"] and s["subscription_status"] == "Active")


# ---------------------------------------------------------------- admin resellers
@action("create_admin_reseller")
def create_admin_reseller(p, files):
    a = admin_for(p)
    if not a:
        return fail("Invalid token")
    f = {k: p.get(k, "").strip() for k in ("name", "email", "phone", "business", "domain", "password", "pin")}
    if not all(f[k] for k in ("name", "email", "phone", "business", "password", "pin")):
        return fail("All required fields must be filled")
    if find("admin_users", phone=f["phone"]):
        return fail("This phone number is already used by another admin")
    perm = permissions(p.get("permissions"))
    if perm is None:
        return fail("Invalid permissions")
    aid = next_id("admin_users")
    admin = {"id": aid, "user_id": "AD-%06d" % (200000 + aid), "parent_business_name": a["business_name"],
             "name": f["name"], "email": f["email"], "phone": f["phone"], "api_key": secrets.token_hex(16),
             "type": "Admin", "logo": "", "business_name": f["business"], "plan_type": "Free", "whatsapp": "",
             "telegram": "", "facebook": "", "youtube": "", "balance": 0.0, "last_login": "", "login_count": 0,
             "api": 0, "domain_name": f["domain"], "nid": "", "date_of_birth": "", "status": 1, "created_at": now(),
             "deleted_at": "", "permissions": perm, "sms_enabled": 0, "sms_balance": 0.0, "sms_total_used": 0.0,
             "per_sms_rate": 0.35}
    rows("admin_users").append(admin)
    subscribe(admin, "Free")
    save()
    return ok("Admin reseller %s created. Account number %s" % (f["business"], admin["user_id"]))


@action("update_admin_reseller")
def update_admin_reseller(p, files):
    a = admin_for(p)
    if not a:
        return fail("Invalid token")
    admin = find("admin_users", id=p.get("id", ""))
    if not admin or admin["user_id"] != p.get("user_id", admin["user_id"]):
        return fail("Admin reseller not found")
    phone = p.get("phone", admin["phone"]).strip()
    if any(o is not admin and o["phone"] == phone for o in rows("admin_users")):
        return fail("This phone number is already used by another admin")
    plan = p.get("plan_type", admin["plan_type"])
    if not any(pl["name"] == plan for pl in rows("subscription_plans")):
        return fail("Unknown plan")
    perm = permissions(p.get("permissions", admin["permissions"]))
    if perm is None:
        return fail("Invalid permissions")
    try:
        status = int(p.get("account_status", admin["status"]))
        sms_enabled = int(p.get("sms_enabled", admin["sms_enabled"]))
        sms_balance = float(p.get("sms_balance", admin["sms_balance"]))
        rate = float(p.get("per_sms_rate", admin["per_sms_rate"]))
        add = float(p.get("balance") or 0)
    except ValueError:
        return fail("Invalid number")
    if status not in (0, 1, 2, 3) or sms_enabled not in (0, 1) or not all(0 <= x < 1e12 for x in (sms_balance, rate, add)):
        return fail("Invalid value")
    if add > float(a.get("balance") or 0):
        return fail("Insufficient main balance")
    for key in ("name", "email", "business_name", "nid", "date_of_birth"):
        admin[key] = p.get(key, admin[key]).strip()
    admin.update({"phone": phone, "status": status, "sms_enabled": sms_enabled, "sms_balance": sms_balance,
                  "per_sms_rate": rate, "permissions": perm})
    if add > 0:
        admin["balance"] = round(float(admin["balance"]) + add, 2)
        add_transaction(a, admin["user_id"], "Debit", add, "Main balance added to %s" % admin["business_name"])
    sub = find("subscribers", user_id=admin["user_id"])
    if sub:
        sub.update({k: admin[k] for k in ("name", "email", "phone", "business_name")})
    if plan != admin["plan_type"]:
        admin["plan_type"] = plan
        subscribe(admin, plan)
    save()
    return ok("Admin reseller updated successfully")


# ---------------------------------------------------------------- reports
def report(a, start, end):
    """Summary, per-day breakdown and transactions of the admin's ledger for start..end (dates, inclusive)."""
    ledger = sorted((t for t in rows("transactions") if t.get("super_admin_id") == a["user_id"]),
                    key=lambda t: (t["created_at"], t["id"]))
    inside = [t for t in ledger if start.isoformat() <= t["created_at"][:10] <= end.isoformat()]
    before = [t for t in ledger if t["created_at"][:10] < start.isoformat()]

    def totals(ts):
        done = [t for t in ts if t["status"] == "Success"]
        failed = [t for t in ts if t["status"] == "Failed"]
        credit = sum((t["amount"] for t in done if t["transaction_type"].lower() == "credit"), 0.0)
        debit = sum((t["amount"] for t in done if t["transaction_type"].lower() != "credit"), 0.0)
        return {"total_credit": round(credit, 2), "total_debit": round(debit, 2),
                "total_profit": round(max(credit - debit, 0.0), 2), "total_loss": round(max(debit - credit, 0.0), 2),
                "total_amount": round(credit + debit, 2), "failed_transactions": len(failed),
                "total_failed_amount": round(sum((t["amount"] for t in failed), 0.0), 2)}, done

    summary, done = totals(inside)
    amounts = [t["amount"] for t in done]
    opening = inside[0]["old_balance"] if inside else before[-1]["new_balance"] if before else float(a.get("balance") or 0)
    closing = inside[-1]["new_balance"] if inside else opening
    summary.update({"total_transactions": len(inside), "highest_transaction": max(amounts, default=0.0),
                    "lowest_transaction": min(amounts, default=0.0), "opening_balance": opening,
                    "closing_balance": closing, "net_change": round(closing - opening, 2),
                    "average_transaction": round(sum(amounts) / len(amounts), 2) if amounts else 0.0})
    days = sorted({t["created_at"][:10] for t in inside})
    breakdown = [dict(totals([t for t in inside if t["created_at"][:10] == d])[0], date=d) for d in days]
    return {"summary": summary, "daily_breakdown": breakdown,
            "transactions": sorted(inside, key=lambda t: (t["created_at"], t["id"]), reverse=True),
            "business_data": {"business_name": a.get("business_name", ""), "logo": a.get("logo", "")}}


@action("daily_report")
def daily_report(p, files):
    a = admin_for(p)
    if not a:
        return fail("Invalid token")
    today = date.today()
    return ok("Daily report", dict(report(a, today, today), report_date=today.isoformat()))


@action("weekly_report")
def weekly_report(p, files):
    a = admin_for(p)
    if not a:
        return fail("Invalid token")
    end = date.today()
    start = end - timedelta(days=6)
    return ok("Weekly report", dict(report(a, start, end), week_start=start.isoformat(), week_end=end.isoformat()))


@action("monthly_report")
def monthly_report(p, files):
    a = admin_for(p)
    if not a:
        return fail("Invalid token")
    start = date.today().replace(day=1)
    end = (start + timedelta(days=32)).replace(day=1) - timedelta(days=1)
    return ok("Monthly report", dict(report(a, start, end), month_start=start.isoformat(), month_end=end.isoformat()))


# ---------------------------------------------------------------- ads network
def ad_fields(p, ad):
    """Fields of an ad from the form; a blank field keeps the ad's current value."""
    f = {k: (p.get(src, "").strip() or ad.get(k, "")) for k, src in (
        ("ad_title", "ads_title"), ("ad_type", "ads_type"), ("redirect_url", "redirect_url"),
        ("button_text", "button_text"), ("start_date", "start_date"), ("end_date", "end_date"),
        ("priority", "priority"), ("status", "status"))}
    if not all(f.values()):
        return None, fail("All fields are required")
    if f["ad_type"] not in AD_TYPES:
        return None, fail("Invalid ads type")
    if not (DATE_RE.match(f["start_date"]) and DATE_RE.match(f["end_date"])):
        return None, fail("Invalid start or end date")
    if f["end_date"] < f["start_date"]:
        return None, fail("End date must be after the start date")
    return f, None


def ad_image(p, kind):
    data, ext = image(p.get("encoded_bitmap_image"))
    return file_url(store_file("ad_%s%s" % (kind, ext), data)[1]) if data else None


@action("create_new_ads_network")
def create_new_ads_network(p, files):
    a = admin_for(p)
    if not a:
        return fail("Invalid token")
    f, error = ad_fields(p, {})
    if error:
        return error
    url = ad_image(p, f["ad_type"])
    if not url:
        return fail("Invalid ad image")
    ad = {"id": next_id("ads"), "super_admin_id": a["user_id"], "banner_image": url, "total_clicks": 0,
          "total_views": 0, "created_at": now(), "updated_at": now()}
    ad.update(f)
    rows("ads").append(ad)
    save()
    return ok("%s ad created" % f["ad_title"])


@action("update_ads_network")
def update_ads_network(p, files):
    if not admin_for(p):
        return fail("Invalid token")
    ad = find("ads", id=p.get("ads_id", ""))
    if not ad:
        return fail("Ad not found")
    f, error = ad_fields(p, ad)
    if error:
        return error
    if p.get("encoded_bitmap_image"):
        url = ad_image(p, f["ad_type"])
        if not url:
            return fail("Invalid ad image")
        ad["banner_image"] = url
    ad.update(f, updated_at=now())
    save()
    return ok("%s ad updated" % f["ad_title"])


@action("ads_delete_request")
def ads_delete_request(p, files):
    if not admin_for(p):
        return fail("Invalid token")
    ad = find("ads", id=p.get("ads_id", ""))
    if not ad:
        return fail("Ad not found")
    rows("ads").remove(ad)
    save()
    return ok("%s ad deleted" % ad["ad_title"])


# ---------------------------------------------------------------- app releases
@action("upload_new_apk_file")
def upload_new_apk_file(p, files):
    if not admin_for(p):
        return fail("Invalid token")
    target, apk = p.get("targetApp", "").strip(), files.get("apkFile")
    if target not in APPS:
        return fail("Unknown target app")
    if not apk:
        return fail("APK file missing")
    with open(apk["path"], "rb") as f:
        if f.read(4) != b"PK\x03\x04":
            return fail("Invalid APK file")
    try:
        code, sdk, force = int(p.get("versionCode", "")), int(p.get("targetSdk") or 0), int(p.get("forceUpdate") or 0)
    except ValueError:
        return fail("Invalid version code")
    if not p.get("packageName") or not p.get("updateTitle") or not p.get("updateMessage"):
        return fail("Package name, update title and message are required")
    logo, ext = image(p.get("base64AppLogo"))
    if not logo:
        return fail("Invalid app logo")
    older = [r for r in rows("app_releases") if r["target_app"] == target]
    top = max(older, key=lambda r: int(r["version_code"]), default=None)
    if top and code <= int(top["version_code"]):
        return fail("Version code must be higher than the current release (%s)" % top["version_code"])
    for r in older:
        r["update_status"] = "Superseded"
    rows("app_releases").append({
        "id": next_id("app_releases"), "package_name": p["packageName"],
        "app_name": top["app_name"] if top else target, "version_code": code, "version_name": p.get("versionName", ""),
        "update_status": "Live", "production_status": "Active", "apk_url": file_url(apk["path"]),
        "apk_size": p.get("apk_size", ""), "sdk_version": sdk, "update_title": p["updateTitle"],
        "update_message": p["updateMessage"], "release_by": p.get("release_by", ""),
        "priority": "High" if force else "Normal", "is_force": 1 if force else 0, "target_app": target,
        "update_user": 0, "logo": file_url(store_file("app_logo" + ext, logo)[1]),
        "created_at": now(), "updated_at": now()})
    save()
    return ok("%s %s (build %d) released" % (target, p.get("versionName", ""), code))


# ---------------------------------------------------------------- subscription plans
@action("update_plan_configareation")
def update_plan_configareation(p, files):
    if not admin_for(p):
        return fail("Invalid token")
    plan = next((pl for pl in rows("subscription_plans") if pl["name"].lower() == p.get("planName", "").lower()), None)
    if not plan:
        return fail("Plan not found")
    column, value = p.get("columnName", ""), p.get("value", "").strip()
    if column not in PLAN_COLUMNS or column not in plan:
        return fail("The %s plan has no column %s" % (plan["name"], column))
    try:
        value = PLAN_COLUMNS[column](value)
    except ValueError:
        return fail("Invalid value")
    if (column in FLAGS and value not in (0, 1)) or (column == "status" and value not in ("Active", "Inactive")) \
            or (column != "status" and not 0 <= value < 1e12):
        return fail("Invalid value")
    plan[column], plan["updated_at"] = value, now()
    save()
    return ok("%s plan updated" % plan["name"])


# ---------------------------------------------------------------- seed dates
def rebase_seed(seed, seed_file=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed_business.json")):
    """Shifts the dates of the business seed rows by the days since the seed's "_seed_date", so that
    "last 40 days" stays true. Meant to be called on SEED right after it is loaded."""
    with open(seed_file, encoding="utf-8") as f:
        days = (date.today() - date.fromisoformat(json.load(f)["_seed_date"])).days
    for table in SEED_TABLES:
        for row in seed.get(table, []):
            for k, v in row.items():
                if isinstance(v, str) and DATE_RE.match(v):
                    shifted = datetime.fromisoformat(v) + timedelta(days=days)
                    row[k] = shifted.strftime("%Y-%m-%d %H:%M:%S" if len(v) > 10 else "%Y-%m-%d")
