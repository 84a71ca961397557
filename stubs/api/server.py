#!/usr/bin/env python3
# Stand-in for the league's web API that the app calls through HTTP_Futboleros
# (src/main/java/com/obrevia/futboleros/http/HTTP_Futboleros.java): same routes, form fields and
# JSON answers, computed from seed.json plus what users change during the run (kept in memory
# only). It is not the real server: no database, no real mail, no push notifications.
#
# Usage: python3 stubs/api/server.py [port]      (default 8765, binds 127.0.0.1 only)
# Every request prints one line on stdout: <METHOD> <controller>/<action> <json of form fields>
import datetime as dt
import email.parser
import email.policy
import html
import json
import math
import os
import secrets
import sys
import threading
import traceback
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
IMG_DIR = os.path.join(HERE, "img")
REGULAR = "Regular"      # instancia of the regular phase; anything else is a play-off match
PAGE_SIZE = 10           # photos per page in fotos/getPorIdFechaPaginado
LOCK = threading.Lock()  # one request at a time touches the data


def load_seed():
    """Reads seed.json; a fecha written as "+N" / "-N" means N days from today."""
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as fh:
        data = json.load(fh)
    today = dt.date.today()
    for rows in data.values():
        for row in rows if isinstance(rows, list) else []:
            fecha = row.get("fecha")
            if isinstance(fecha, str) and fecha[:1] in ("+", "-"):
                row["fecha"] = (today + dt.timedelta(days=int(fecha))).isoformat()
    data["consultas"] = []
    return data


DB = load_seed()


# ---------------------------------------------------------------- answers and small helpers
class Fail(Exception):
    """Raised by a handler: becomes {"mensaje": "Error", "estado": estado, "excepcion": text}."""

    def __init__(self, excepcion, estado="0"):
        super().__init__(excepcion)
        self.excepcion, self.estado = excepcion, estado


def ok(datos, estado="1", **extra):
    return dict(mensaje="Ok", estado=estado, excepcion="", **extra, datos=datos)


def need(value, excepcion):
    if not value:
        raise Fail(excepcion)
    return value


def as_int(f, name, default=None):
    raw = f.get(name, "").strip()
    if raw == "" and default is not None:
        return default
    try:
        return int(raw)
    except ValueError:
        raise Fail(f"El dato {name} debe ser un número") from None


def find(table, id_):
    return next((r for r in DB[table] if r["id"] == id_), None)


def active(table, **match):
    return [r for r in DB[table]
            if r.get("activo", True) and all(r.get(k) == v for k, v in match.items())]


def img(host, name):
    return f"http://{host}/img/{name}"


def web(host, name):
    return f"http://{host}/web/{name}"


def dmy(iso):
    return dt.date.fromisoformat(iso).strftime("%d/%m/%Y")


def crest(team, host):
    return img(host, team.get("escudo", "escudo.png"))


# ---------------------------------------------------------------- users
def user_by_email(mail):
    mail = mail.strip().lower()
    return next((u for u in DB["usuarios"] if mail and u["email"].lower() == mail), None)


def profile(u):
    team = find("equipos", u["id_equipo"])
    cat = find("categorias", team["id_categoria"])
    liga = find("ligas", cat["id_liga"])
    return {"id": u["id"], "id_equipo": team["id"], "equipo": team["nombre"],
            "id_categoria": cat["id"], "categoria": cat["nombre"],
            "id_liga": liga["id"], "liga": liga["nombre"]}


def usable_team(f):
    team = find("equipos", as_int(f, "id_equipo"))
    cat = team and find("categorias", team["id_categoria"])
    liga = cat and find("ligas", cat["id_liga"])
    return need(team if liga and all(x.get("activo") for x in (team, cat, liga)) else None,
                "El equipo elegido no existe o no está activo")


def valid_edad(f):
    return need(as_int(f, "edad") > 0 and as_int(f, "edad"), "La edad debe ser mayor que 0")


def new_user(mail, password, fb_id, edad, team, **extra):
    u = dict(id=max((x["id"] for x in DB["usuarios"]), default=0) + 1, email=mail,
             password=password, fb_id=fb_id, edad=edad, id_equipo=team["id"],
             notificaciones="1", token="", **extra)
    DB["usuarios"].append(u)
    return u


def known_user(f):
    return need(user_by_email(f.get("username", "")), "Usuario desconocido")


ROUTES = {}


def route(path):
    def register(fn):
        ROUTES[path] = fn
        return fn
    return register


@route("usersApp/login")
def login(f, host):
    u = user_by_email(f.get("username", ""))
    if not u or u["fb_id"] or u["password"] != f.get("password", ""):
        raise Fail("Usuario o contraseña incorrectos")
    return ok(profile(u))


@route("usersApp/registracion")
def registracion(f, host):
    mail = f.get("username", "").strip()
    need("@" in mail, "El correo no es válido")
    need(not user_by_email(mail), "El correo ya está registrado")
    need(f.get("password", ""), "La contraseña no puede estar vacía")
    return ok(profile(new_user(mail, f["password"], "", valid_edad(f), usable_team(f))))


@route("usersApp/loginFacebook")
def login_facebook(f, host):
    fb_id = need(f.get("fbID", "").strip(), "Falta el id de Facebook")
    u = next((u for u in DB["usuarios"] if u["fb_id"] == fb_id), None)
    if not u:
        raise Fail("Usuario de Facebook no registrado", estado="2")
    return ok(profile(u))


@route("usersApp/registracionFacebook")
def registracion_facebook(f, host):
    fb_id = need(f.get("fbID", "").strip(), "Falta el id de Facebook")
    mail = f.get("fbEmail", "").strip()
    need(not any(u["fb_id"] == fb_id for u in DB["usuarios"]),
         "La cuenta de Facebook ya está registrada")
    need("@" in mail, "El correo no es válido")
    need(not user_by_email(mail), "El correo ya está registrado")
    u = new_user(mail, "", fb_id, valid_edad(f), usable_team(f),
                 nombre=f.get("fbNombre", ""), apellido=f.get("fbApellido", ""))
    return ok(profile(u))


@route("usersApp/postForgotPassword")
def forgot_password(f, host):
    u = need(user_by_email(f.get("mail", "")), "El correo no está registrado")
    if u["fb_id"]:
        return ok([], estado="-5")
    link = web(host, "recuperar-" + secrets.token_hex(8))
    print(f"MAIL to {u['email']}: Futboleros - para elegir una nueva contrasena entra a {link}",
          flush=True)
    return ok([])


@route("usersApp/modificacion")
def modificacion(f, host):
    u = user_by_email(f.get("username", ""))
    if not u or u["password"] != f.get("password", ""):
        raise Fail("Usuario o contraseña incorrectos")
    u["id_equipo"] = usable_team(f)["id"]
    return ok(profile(u))


@route("usersApp/setNotificaciones")
def set_notificaciones(f, host):
    u = known_user(f)
    value = need(f.get("notificaciones") in ("0", "1") and f["notificaciones"],
                 "El valor de notificaciones debe ser 1 o 0")
    u["notificaciones"] = value
    return ok([])


@route("usersApp/guardarToken")
def guardar_token(f, host):
    u = need(find("usuarios", as_int(f, "id_user")), "Usuario desconocido")
    u["token"] = need(f.get("token", "").strip(), "El token está vacío")
    return ok([])


@route("usersApp/postEnviarConsulta")
def enviar_consulta(f, host):
    mensaje = need(f.get("mensaje", "").strip(), "La consulta está vacía")
    DB["consultas"].append({"username": f.get("username", ""), "mensaje": mensaje,
                            "tipo_consulta": f.get("tipo_consulta", ""),
                            "fecha": dt.datetime.now().isoformat(timespec="seconds")})
    return ok([])


# ---------------------------------------------------------------- leagues, categories, teams
def id_nombre(rows):
    return [{"id": r["id"], "nombre": r["nombre"]} for r in rows]


@route("ligas/getPorId")
def liga_por_id(f, host):
    liga = need(find("ligas", as_int(f, "id")), "La liga no existe")
    return ok(id_nombre([liga])[0])


@route("equipos/getPorId")
def equipo_por_id(f, host):
    team = need(find("equipos", as_int(f, "id")), "El equipo no existe")
    return ok({"id": team["id"], "nombre": team["nombre"], "url_imagen": crest(team, host)})


# ---------------------------------------------------------------- matches and standings
def played(m):
    return m.get("goles1") is not None and m.get("goles2") is not None


def categoria_de(m):
    return find("equipos", m["id_equipo1"])["id_categoria"]


def partidos(keep):
    return sorted((m for m in DB["partidos"] if keep(m)),
                  key=lambda m: (m["fecha"], m["hora"], m["id"]))


def fixture_row(m, host):
    e1, e2 = find("equipos", m["id_equipo1"]), find("equipos", m["id_equipo2"])
    cancha = find("canchas", m["id_cancha"])
    return {"equipo1": e1["nombre"], "equipo2": e2["nombre"],
            "imagen1": crest(e1, host), "imagen2": crest(e2, host),
            "cancha": cancha["nombre"] if cancha else "",
            "categoria": find("categorias", e1["id_categoria"])["nombre"],
            "zona": m.get("zona", e1["zona"]), "fecha": m["fecha"], "hora": m["hora"],
            "resultado": f"{m['goles1']} - {m['goles2']}" if played(m) else "-",
            "denominacion": m["denominacion"]}


@route("fixtures/getPorIdCategoriaNombres")
def fixtures_de_categoria(f, host):
    cid = as_int(f, "id")
    return ok([fixture_row(m, host) for m in partidos(lambda m: categoria_de(m) == cid)])


@route("fixtures/getPorIdEquipoNombres")
def fixtures_de_equipo(f, host):
    tid = as_int(f, "id")
    rows = partidos(lambda m: tid in (m["id_equipo1"], m["id_equipo2"]))
    return ok([fixture_row(m, host) for m in rows])


@route("fixtures/getNoRegularesVigentesDeCategoria")
def fixtures_no_regulares(f, host):
    cid = as_int(f, "id")
    rows = partidos(lambda m: categoria_de(m) == cid and m["instancia"] != REGULAR)
    return ok([dict(fixture_row(m, host), instancia=m["instancia"]) for m in rows])


@route("posiciones/getRegularesVigentesDeCategoria")
def posiciones(f, host):
    stats = {t["id"]: dict(instancia=REGULAR, zona=t["zona"], posicion=0, equipo=t["nombre"],
                           jugados=0, ganados=0, empatados=0, perdidos=0,
                           goles_a_favor=0, goles_en_contra=0, puntos=0)
             for t in active("equipos", id_categoria=as_int(f, "id"))}
    for m in DB["partidos"]:
        if m["instancia"] != REGULAR or not played(m):
            continue
        sides = ((m["id_equipo1"], m["goles1"], m["goles2"]), (m["id_equipo2"], m["goles2"], m["goles1"]))
        for team_id, gf, gc in sides:
            s = stats.get(team_id)
            if s is None:
                continue
            result = "ganados" if gf > gc else "empatados" if gf == gc else "perdidos"
            s["jugados"] += 1
            s[result] += 1
            s["puntos"] += {"ganados": 3, "empatados": 1, "perdidos": 0}[result]
            s["goles_a_favor"] += gf
            s["goles_en_contra"] += gc
    rows = sorted(stats.values(), key=lambda s: (s["zona"], -s["puntos"],
                                                 -(s["goles_a_favor"] - s["goles_en_contra"]),
                                                 -s["goles_a_favor"], s["equipo"]))
    for i, s in enumerate(rows):
        s["posicion"] = 1 if i == 0 or rows[i - 1]["zona"] != s["zona"] else rows[i - 1]["posicion"] + 1
    return ok(rows)


# ---------------------------------------------------------------- venues, sanctions
@route("canchas/getActivosPorIdLiga")
def canchas(f, host):
    return ok([{"nombre": c["nombre"], "geolocalizacion": c["direccion"]}
               for c in active("canchas", id_liga=as_int(f, "id"))])


@route("sanciones/getActivosPorIdEquipo")
def sanciones(f, host):
    return ok([{"nombre_jugador": s["nombre_jugador"], "cantidad_fechas": str(s["cantidad_fechas"]),
                "motivo": s["motivo"]} for s in active("sanciones", id_equipo=as_int(f, "id"))])


# ---------------------------------------------------------------- draws, notifications
def sorteo_row(s, host, fecha):
    return {"id": s["id"], "fecha": fecha, "titulo": s["titulo"], "descripcion": s["descripcion"],
            "ganadores": " ".join(s["ganadores"]), "url_imagen": img(host, s["imagen"])}


def newest_first(rows):
    return sorted(rows, key=lambda r: (r["fecha"], r["id"]), reverse=True)


@route("sorteos/getUltimosDeUsuario")
def sorteos_de_usuario(f, host):
    liga = profile(known_user(f))["id_liga"]
    rows = newest_first(s for s in DB["sorteos"] if s.get("id_liga") in (None, liga))[:10]
    return ok([sorteo_row(s, host, s["fecha"]) for s in rows])


@route("sorteos/getPorId")
def sorteo_por_id(f, host):
    s = need(find("sorteos", as_int(f, "id")), "El sorteo no existe")
    return ok(sorteo_row(s, host, dmy(s["fecha"])))


def notificacion_row(n, host, fecha):
    return {"id": n["id"], "titulo": n["titulo"], "mensaje": n["mensaje"], "fecha": fecha,
            "url_imagen": img(host, n["imagen"])}


@route("notificaciones/getDeUsuario")
def notificaciones_de_usuario(f, host):
    p = profile(known_user(f))

    def addressed(n):  # no target means everyone; else any target that matches the user
        targets = [k for k in ("id_liga", "id_categoria", "id_equipo") if n.get(k) is not None]
        return not targets or any(n[k] == p[k] for k in targets)
    rows = newest_first(n for n in DB["notificaciones"] if addressed(n))
    return ok([notificacion_row(n, host, n["fecha"]) for n in rows])


@route("notificaciones/getPorId")
def notificacion_por_id(f, host):
    n = need(find("notificaciones", as_int(f, "id")), "La notificación no existe")
    return ok(notificacion_row(n, host, dmy(n["fecha"])))


# ---------------------------------------------------------------- photos
def fechasfotos_rows(f, host, keep=lambda fecha: True):
    rows = newest_first(d for d in DB["fechasfotos"]
                        if d["id_liga"] == as_int(f, "id") and keep(dt.date.fromisoformat(d["fecha"])))
    return ok([{"id": d["id"], "fecha": d["fecha"], "url_imagen": img(host, "portada.png")}
               for d in rows])


@route("fechasfotos/getPorIdLigaFiltrado")
def fechasfotos_filtrado(f, host):
    try:
        desde, hasta = (dt.datetime.strptime(f.get(k, "").strip(), "%d-%m-%Y").date()
                        for k in ("fecha_inicio", "fecha_fin"))
    except ValueError:
        raise Fail("Las fechas deben tener el formato dd-MM-yyyy") from None
    return fechasfotos_rows(f, host, lambda fecha: desde <= fecha <= hasta)


@route("fotos/getPorIdFechaPaginado")
def fotos(f, host):
    fecha = need(find("fechasfotos", as_int(f, "id")), "La fecha de fotos no existe")
    total = fecha["fotos"]
    page = max(1, as_int(f, "nro_pagina", default=0))
    count = max(0, min(PAGE_SIZE, total - (page - 1) * PAGE_SIZE))
    first = (page - 1) * PAGE_SIZE + 1   # photo numbers tell the pages and the photos apart
    return ok([{"url_imagen": img(host, f"foto.png?fecha={fecha['id']}&n={first + i}")} for i in range(count)],
              cantPaginas=math.ceil(total / PAGE_SIZE), pagActual=page, cantItems=total)


# ---------------------------------------------------------------- advertising
def first_active(table, host):
    rows = active(table)[:1]
    return ok([{"url_imagen": img(host, r["imagen"]), "url_externo": web(host, r["web"])}
               for r in rows])


# Routes that are one expression each.
ROUTES.update({
    "ligas/getActivos": lambda f, host: ok(id_nombre(active("ligas"))),
    "categorias/getPorIdLigaActivos":
        lambda f, host: ok(id_nombre(active("categorias", id_liga=as_int(f, "id")))),
    "equipos/getPorIdCategoriaActivos":
        lambda f, host: ok(id_nombre(active("equipos", id_categoria=as_int(f, "id")))),
    "fechasfotos/getPorIdLiga": lambda f, host: fechasfotos_rows(f, host),
    "banners/getBanner": lambda f, host: first_active("banners", host),
    "footers/getFooter": lambda f, host: first_active("footers", host),
    "auspiciantes/getAuspiciante": lambda f, host: first_active("auspiciantes", host),
})


# ---------------------------------------------------------------- HTTP
def parse_form(ctype, body):
    if ctype.startswith("multipart/form-data"):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
        fields = {}
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if name:
                fields[name] = (part.get_payload(decode=True) or b"").decode("utf-8", "replace")
        return fields
    if ctype.startswith("application/x-www-form-urlencoded"):
        return dict(urllib.parse.parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
    return {}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):  # the one-line log below replaces the default one
        pass

    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer()

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def answer(self):
        url = urllib.parse.urlsplit(self.path)
        segs = [s for s in url.path.split("/") if s]
        path = "/".join(segs[-2:])
        length = int(self.headers.get("Content-Length") or 0)
        fields = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        fields.update(parse_form(self.headers.get("Content-Type", ""), self.rfile.read(length)))
        print(f"{self.command} {path} {json.dumps(fields)}", flush=True)
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        kind, name = (segs[-2], urllib.parse.unquote(segs[-1])) if len(segs) >= 2 else ("", "")
        if kind == "img":
            file = os.path.join(IMG_DIR, os.path.basename(name))
            if not os.path.isfile(file):
                return self.send(404, "text/plain", b"not found")
            with open(file, "rb") as fh:
                return self.send(200, "image/png", fh.read())
        if kind == "web":
            text = html.escape(name)
            page = (f"<!doctype html><html><head><meta charset=\"utf-8\"><title>{text}</title>"
                    f"</head><body><h1>{text}</h1><p>Enlace externo de ejemplo servido por el "
                    f"stub del API de Futboleros (stubs/api/server.py); aqu&iacute; ir&iacute;a "
                    f"la p&aacute;gina real.</p></body></html>")
            return self.send(200, "text/html; charset=utf-8", page.encode("utf-8"))
        try:
            handler = ROUTES.get(path)
            if handler is None:
                raise Fail("Ruta desconocida")
            with LOCK:
                result = handler(fields, host)
        except Fail as e:
            result = {"mensaje": "Error", "estado": e.estado, "excepcion": e.excepcion, "datos": []}
        except Exception:
            traceback.print_exc()
            result = {"mensaje": "Error", "estado": "0", "excepcion": "Error interno del servidor",
                      "datos": []}
        self.send(200, "application/json", json.dumps(result).encode("ascii"))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print(f"Futboleros API stub on http://127.0.0.1:{port}/", file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
