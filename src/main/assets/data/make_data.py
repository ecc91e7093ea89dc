#!/usr/bin/env python3
"""Writes every placeholder data file the game opens under src/main/assets (run from anywhere).

Binary layout: /tmp/team/FORMAT.md (big-endian; byte[] = u16 n + n bytes, tables nest that,
short tables use s16, strings are writeUTF). Images are palette PNGs of plain solid shapes.
Maps: edit MAPS below (one entry per map id); it drives the map names, music, mapTable, the
encounter files data/map/m<N>.d and boss<N>.d and the "found at" lists.
"""
import colorsys, os, struct, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))  # src/main/assets

# ---------------------------------------------------------------- maps
# tiles = tile image data/map/<tiles>; elem = field element; lv = (min level >= 1, spread);
# wild = 3 species; boss = one party row {species, level, skill 14, skill 15, excitement}.
# The layouts are in LAYOUTS below (same order).
MAPS = [
	dict(name="Làng", tiles=0, music=1, elem=0, lv=(2, 3), wild=[5, 25, 45], boss=[2, 8, 27, 48, 100]),
	dict(name="Đồng cỏ", tiles=1, music=2, elem=1, lv=(5, 4), wild=[65, 85, 8], boss=[23, 14, 27, 48, 100]),
	dict(name="Rừng", tiles=2, music=3, elem=2, lv=(10, 5), wild=[28, 48, 68], boss=[43, 20, 28, 48, 100]),
	dict(name="Hang động", tiles=3, music=4, elem=3, lv=(16, 6), wild=[88, 5, 65], boss=[63, 26, 28, 48, 100]),
]

# ---------------------------------------------------------------- encoding
def u16(n): return struct.pack(">H", n)
def b1(v): return u16(len(v)) + bytes(x & 255 for x in v)
def b2(t): return u16(len(t)) + b"".join(b1(r) for r in t)
def b3(t): return u16(len(t)) + b"".join(b2(r) for r in t)
def s2(t): return u16(len(t)) + b"".join(u16(len(r)) + b"".join(struct.pack(">h", x) for x in r) for r in t)
def s3(t): return u16(len(t)) + b"".join(s2(r) for r in t)
def strs(v):
	out = u16(len(v))
	for s in v:
		e = s.encode("utf-8")  # all BMP and no NUL, so this equals writeUTF's modified UTF-8
		assert "\0" not in s and len(e) < 65536
		out += u16(len(e)) + e
	return out

def write(path, data):
	full = os.path.join(ROOT, path)
	os.makedirs(os.path.dirname(full), exist_ok=True)
	with open(full, "wb") as f:
		f.write(data)

# ---------------------------------------------------------------- images
DARK = 0x1d1e35
FONT = {  # 5x7, one int per row, bit 4 = left column
	"0": "0E 11 13 15 19 11 0E", "1": "04 0C 04 04 04 04 0E", "2": "0E 11 01 02 04 08 1F",
	"3": "1F 02 04 02 01 11 0E", "4": "02 06 0A 12 1F 02 02", "5": "1F 10 1E 01 01 11 0E",
	"6": "06 08 10 1E 11 11 0E", "7": "1F 01 02 04 08 08 08", "8": "0E 11 11 0E 11 11 0E",
	"9": "0E 11 11 0F 01 02 0C", "/": "01 01 02 04 08 10 10", "-": "00 00 00 1F 00 00 00",
	"+": "00 04 04 1F 04 04 00", "%": "18 19 02 04 08 13 03", "?": "0E 11 01 02 04 00 04",
	"!": "04 04 04 04 04 00 04", "L": "10 10 10 10 10 10 1F", "v": "00 00 11 11 11 0A 04",
	"O": "0E 11 11 11 11 11 0E", "K": "11 12 14 18 14 12 11", "X": "11 11 0A 04 0A 11 11",
}

def hue(i, n, s=0.65, v=0.95):
	r, g, b = colorsys.hsv_to_rgb((i % n) / n, s, v)
	return (int(r * 255) << 16) | (int(g * 255) << 8) | int(b * 255)

def inside(kind, px, py):  # px, py in 0..1
	if kind == "rect": return True
	if kind == "ellipse": return (px - .5) ** 2 + (py - .5) ** 2 <= .25
	pts = {"tri": [(.5, 0), (1, 1), (0, 1)], "diamond": [(.5, 0), (1, .5), (.5, 1), (0, .5)],
		"penta": [(.5, 0), (1, .38), (.81, 1), (.19, 1), (0, .38)],
		"arrow": [(0, 0), (1, .5), (0, 1)], "star": [(.5, 0), (.62, .38), (1, .38), (.69, .62), (.81, 1),
		(.5, .76), (.19, 1), (.31, .62), (0, .38), (.38, .38)],
		"check": [(0, .55), (.3, .85), (1, .1), (1, .35), (.3, 1), (0, .75)]}[kind]
	c = False
	for i in range(len(pts)):
		(x1, y1), (x2, y2) = pts[i], pts[i - 1]
		if (y1 > py) != (y2 > py) and px < (x2 - x1) * (py - y1) / (y2 - y1) + x1:
			c = not c
	return c

class Img:
	def __init__(self, w, h, bg=None):
		self.w, self.h, self.pal = w, h, [0]
		self.px = bytearray(w * h)
		if bg is not None: self.rect(0, 0, w, h, bg)
	def col(self, rgb):
		rgb = rgb or 0x010101  # index 0 is the transparent entry
		if rgb not in self.pal: self.pal.append(rgb)
		return self.pal.index(rgb)
	def put(self, x, y, rgb):
		if 0 <= x < self.w and 0 <= y < self.h: self.px[y * self.w + x] = self.col(rgb)
	def rect(self, x, y, w, h, rgb):
		for j in range(y, y + h):
			for i in range(x, x + w): self.put(i, j, rgb)
	def shape(self, kind, x, y, w, h, rgb, line=DARK):
		m = {(i, j) for j in range(h) for i in range(w) if inside(kind, (i + .5) / w, (j + .5) / h)}
		for i, j in m:
			edge = line is not None and any(n not in m for n in ((i - 1, j), (i + 1, j), (i, j - 1), (i, j + 1)))
			self.put(x + i, y + j, line if edge else rgb)
	def text(self, s, x, y, rgb, scale=1, bold=False, line=DARK):
		cells = set()
		for k, ch in enumerate(s):
			for r, bits in enumerate(int(v, 16) for v in FONT[ch].split()):
				for c in range(5):
					if bits >> (4 - c) & 1:
						for dx in range(2 if bold else 1):
							for a in range(scale):
								for b in range(scale):
									cells.add((k * (6 + bold) * scale + (c + dx) * scale + a, r * scale + b))
		if line is not None:
			for i, j in cells:
				for n in ((i - 1, j), (i + 1, j), (i, j - 1), (i, j + 1), (i - 1, j - 1), (i + 1, j + 1), (i + 1, j - 1), (i - 1, j + 1)):
					if n not in cells: self.put(x + 1 + n[0], y + 1 + n[1], line)
		for i, j in cells: self.put(x + 1 + i, y + 1 + j, rgb)
	def png(self):
		def chunk(t, d): return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
		raw = b"".join(b"\0" + bytes(self.px[y * self.w:(y + 1) * self.w]) for y in range(self.h))
		plte = b"".join(struct.pack(">I", c)[1:] for c in self.pal)
		return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 3, 0, 0, 0))
			+ chunk(b"PLTE", plte) + chunk(b"tRNS", b"\0") + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def text_w(s, scale=1, bold=False): return len(s) * (6 + bold) * scale - scale + 2

def save(path, img): write(path + ".png", img.png())

def sprite(path, img, table, frames, blocks, as_bytes=True):
	save(path, img)
	enc3 = b3 if as_bytes else s3
	write(path + ".d", (b2 if as_bytes else s2)(table) + enc3(frames) + enc3(blocks))

# ---------------------------------------------------------------- game tables
ELEM = ["Kim", "Mộc", "Thủy", "Hỏa", "Thổ"]
ELEM_RGB = [0xe0c040, 0x40b040, 0x4080e0, 0xe04030, 0xa07040]
ELEM_SHAPE = ["ellipse", "rect", "tri", "diamond", "penta"]
# per element, local index 0..19: (grade, evolutions left, how obtained); species = 20*element + local.
# obtain: 'w' wild, -1 quest, -2 evolution, -3 mutation, -4 arena, -5 egg. Evolvers go to local+1.
LOCAL = [(0, 0, -1), (4, 0, -3), (5, 0, -3), (3, 0, -4), (2, 0, -1),
	(1, 2, "w"), (2, 1, -2), (3, 0, -2), (1, 2, "w"), (2, 1, -2), (3, 0, -2),
	(1, 2, -5), (2, 1, -2), (3, 0, -2), (1, 1, -5), (2, 0, -2), (1, 1, -4), (2, 0, -2), (1, 1, -1), (2, 0, -2)]
MUTATES = {5: 1, 8: 2}  # local chain starter -> local mutation target (needs item 34)
EGGS = [20 * e + 11 for e in range(5)] + [20 * e + 14 for e in range(5)] + [18, 38]  # eggs k = items 58+k
EXTRA = [(6, 3), (7, 4)]  # species 100, 101: (grade, element); arena-only, outside the book
N_SPECIES = 102

def species():
	out = []
	for s in range(N_SPECIES):
		if s < 100:
			e, l = divmod(s, 20)
			g, evo, how = LOCAL[l]
			if s in EGGS: how = -5
			group = l
		else:
			(g, e), evo, how, group = EXTRA[s - 100], 0, -4, 20
		out.append(dict(id=s, elem=e, grade=g, evo=evo, how=how, group=group, local=s % 20 if s < 100 else None))
	return out

SP = species()

def growth(sp):  # 13 columns; agility/strength/defence stay <= 127 at level 70 (checked below)
	g, e = sp["grade"], sp["elem"]
	return [30 + 10 * g, 20 + 5 * g, 8 + g + (e == 2), 8 + g + (e == 3), 6 + g + (e == 4), g, e,
		30 + 5 * g, 15 + 2 * g, 7 + g, 8 + g, 7 + g, sp["evo"]]

def materials(sp):
	s, e, g = sp["id"], sp["elem"], sp["grade"]
	if sp["evo"] == 0 and s not in EGGS: return []
	mut = 20 * e + MUTATES[sp["local"]] if sp["local"] in MUTATES else 0
	row = [mut, s + 1 if sp["evo"] else s, 16 + (e * 3 + g) % 16, max(1, g)]
	return row + ([12, 1] if g >= 2 else [])

def found_at(s):
	if SP[s]["how"] != "w": return [SP[s]["how"]]
	return [i for i, m in enumerate(MAPS) if s in m["wild"]] or [-1]

def skill_params(k):  # {multiplier (divisor, never 0), energy cost, status chance %, status id / drain %}
	if k < 25:
		e, t = divmod(k, 5)
		return [10 + 4 * t, 5 + 5 * t, 0 if t == 0 else 10 + 5 * t, [1, 2, 3, 4, 6][e]]
	return {25: [10, 0, 0, 0], 26: [12, 10, 30, 20], 27: [3, 8, 0, 0], 28: [6, 15, 0, 0], 29: [2, 20, 0, 0],
		30: [20, 25, 20, 6], 31: [2, 0, 0, 0], 33: [80, 0, 0, 0], 34: [10, 0, 0, 0], 35: [80, 0, 0, 0],
		38: [30, 50, 0, 0], 48: [20, 0, 0, 0]}.get(k, [1, 0, 0, 0])

SKILL_NAMES = ["%s %d" % (ELEM[k // 5], k % 5 + 1) for k in range(25)] + ["Tấn công"] + ["Kỹ năng %d" % k for k in range(26, 49)]
SKILL_DESC = ["Đòn hệ %s cấp %d" % (ELEM[k // 5], k % 5 + 1) for k in range(25)] + [
	"Đòn thường", "Hút sinh mệnh", "Tự hồi sinh mệnh", "Tự hồi nhiều", "Dồn sức đánh", "Đòn mạnh",
	"Bị động: trạng thái lâu", "Bị động: tê liệt lâu", "Bị động: giảm đòn", "Bị động: đốt năng lượng",
	"Bị động: ít tốn sức", "Bị động: thêm kinh nghiệm", "Bị động: nhiều kinh nghiệm", "Bị động: hồi sinh",
	"Bị động: đặc tính tốt", "Bị động: không giảm trung thành", "Bị động: không bỏ chạy", "Bị động: chạy chắc chắn"] + [
	"Bị động: sân hệ %s" % n for n in ELEM] + ["Bị động: giảm nửa đòn"]
TRAIT_NAMES = ["Không"] + ["Đặc tính %d" % i for i in range(1, 13)]
TRAIT_DESC = ["Không có", "Tăng sinh mệnh", "Tăng nhiều sinh mệnh", "Tự hồi mỗi lượt", "Mất máu mỗi lượt",
	"Khó bị trạng thái 1", "Dễ bị trạng thái 1", "Khó bị trạng thái 5", "Dễ bị trạng thái 5", "Đòn có khi giảm nửa",
	"Đòn có khi chí mạng", "Khó bị tê liệt", "Dễ bị tê liệt"]
BONUS = [0, 10, 20, 5, 5, -10, 10, -10, 10, 10, 10, -10, 10]

ITEMS = [("Thuốc nhỏ", "Hồi 35% sinh mệnh"), ("Thuốc vừa", "Hồi 65% sinh mệnh"), ("Thuốc lớn", "Hồi đầy sinh mệnh"),
	("Nước nhỏ", "Hồi 50% năng lượng"), ("Nước lớn", "Hồi đầy năng lượng"), ("Hồi phục nhỏ", "Hồi 50% sinh mệnh và năng lượng"),
	("Hồi phục lớn", "Hồi đầy sinh mệnh và năng lượng"), ("Hồi sinh", "Hồi sinh với 30% sinh mệnh"),
	("Chữa trị", "Chữa trạng thái bất thường"), ("Bóng 1", "Bắt Sủng Vật"), ("Bóng 2", "Bắt Sủng Vật dễ hơn"),
	("Bóng 3", "Bắt Sủng Vật dễ nhất"), ("Hưng phấn nhỏ", "Tăng 30 hưng phấn"), ("Hưng phấn lớn", "Hưng phấn đầy"),
	("Xua đuổi 1", "Tránh quái vật một lúc"), ("Xua đuổi 2", "Tránh quái vật lâu hơn")] + [
	("Đá %d" % i, "Tài liệu tiến hóa") for i in range(1, 17)] + [
	("Bảo rương", "Mở bằng chìa khóa"), ("Chìa khóa", "Mở bảo rương"), ("Đá dị hóa", "Dùng để dị hóa")] + [
	("Vòng %d" % (i - 9), "Học Kỹ năng %d" % (i - 9)) for i in range(35, 58)] + [
	("Trứng %d" % (k + 1), "Ấp ra Sủng Vật hệ %s" % ELEM[SP[EGGS[k]]["elem"]]) for k in range(12)]
RING_LEVELS = [1 + k * 5 // 23 for k in range(23)]  # trainer level for rings 35..57 (skills 26..48)

def location_names():
	names = [m["name"] for m in MAPS]
	return names + ["Khu %d" % (i + 1) for i in range(len(names), max(49, len(names)))]

def data_d():
	book = [s for s in SP if s["id"] < 100]
	assert len(book) == 100
	return b"".join([
		b2([[e * 5 + t for e in range(5)] for t in range(5)]),          # 1 levelSkillIds [tier][element]
		b2([growth(s) for s in SP]),                                     # 2 growthTable
		b2([skill_params(k) for k in range(49)]),                        # 3 actionParams
		strs(SKILL_DESC), strs(SKILL_NAMES), strs(ELEM),                 # 4 skillDescriptions, 5 skillNames, 6 elementNames
		strs(["Thú %d" % (s + 1) for s in range(N_SPECIES)]),            # 7 monsterNames (species)
		strs([d for n, d in ITEMS]), strs([n for n, d in ITEMS]),        # 8 descTexts, 9 itemNames (items)
		strs(location_names()),                                          # 10 placeNames (>= 49)
		strs(TRAIT_NAMES), strs(TRAIT_DESC),                             # 11 abilityNames, 12 abilityDescriptions
		b2([found_at(s) for s in range(N_SPECIES)]),                     # 13 speciesPlaces
		b2([[s["elem"], s["group"]] for s in SP]),                       # 14 speciesSprites {npc2 file, group}
		b2([materials(s) for s in SP]),                                  # 15 materialIds
		strs(["Sủng Vật hệ %s" % ELEM[s["elem"]] for s in SP]),          # 16 descriptions
		b1(RING_LEVELS + [1] * 12),                                      # 17 requiredLevels (35: shop sells eggs)
		b1(BONUS), b1([m["music"] for m in MAPS]), b1([]),               # 18 bonusPercents, 19 musicIds, 20 shortSpriteNpcs
		b2([[m["tiles"], i] + LAYOUTS[i]["start"] for i, m in enumerate(MAPS)]),  # 21 mapTable {tileset, banner, start x, y}
		b2([EGGS, [1 + k % 5 for k in range(12)]]),                      # 22 statTable {species, hatch level}
	])

def shop_d():
	medal = list(range(35, 70))
	gold = [30, 60, 120, 40, 80, 100, 200, 150, 50, 50, 150, 400, 60, 150, 40, 80] + [100 + 10 * i for i in range(16)] + [
		500, 200, 1000] + [300 + 100 * RING_LEVELS[k] for k in range(23)] + [800] * 12
	return b2([list(range(16)), list(range(16, 32)) + [33], medal]) + s2([gold, [RING_LEVELS[k] for k in range(23)] + [3] * 12])

BOX = [[0, 30, 3, 50, 9, 70, 12, 85, 14, 95], [1, 30, 10, 60, 20, 90, 33, 100],
	[2, 30, 11, 60, 35, 80, 40, 100], [34, 40, 58, 70, 63, 100]]  # (item, cumulative %) pairs

# ---------------------------------------------------------------- images: ui sheet + regions
def ui():
	icons = []  # (w, h, painter(img, x, y))
	def add(w, h, f): icons.append((w, h, f))
	def glyph(ch, style):
		scale, bold, rgb = [(1, False, 0xffffff), (1, True, 0xffe040), (2, False, 0xff9020)][style]
		add(text_w(ch, scale, bold), 7 * scale + 2, lambda im, x, y: im.text(ch, x, y, rgb, scale, bold))
	for sel in (0, 1):  # 0-4 element tabs, 5-9 element icons
		for e in range(5):
			add(14, 14, lambda im, x, y, e=e, sel=sel: im.shape(ELEM_SHAPE[e], x, y, 14, 14, ELEM_RGB[e] if sel else 0xc8c8c8))
	for d in "0123456789": glyph(d, 0)                                       # 10-19
	glyph("/", 0)                                                            # 20
	add(12, 11, lambda im, x, y: im.shape("ellipse", x, y, 12, 11, 0xff6080))   # 21 loyalty full
	add(12, 11, lambda im, x, y: im.shape("ellipse", x, y, 12, 11, 0x606070))   # 22 loyalty empty
	add(12, 12, lambda im, x, y: im.shape("star", x, y, 12, 12, 0xffd020))      # 23 grade orb full
	add(12, 12, lambda im, x, y: im.shape("star", x, y, 12, 12, 0x808080))      # 24 grade orb empty
	add(16, 16, lambda im, x, y: im.shape("ellipse", x, y, 16, 16, 0xe03040))   # 25 caught / card back
	add(16, 16, lambda im, x, y: im.shape("ellipse", x, y, 16, 16, 0xd0d0d0))   # 26 not caught
	for word, rgb in (("OK", 0x30b040), ("X", 0xd03030)):                    # 27/28 soft-key corners
		add(text_w(word) + 4, 13, lambda im, x, y, word=word, rgb=rgb: (im.rect(x, y, text_w(word) + 4, 13, rgb), im.text(word, x + 1, y + 2, 0xffffff)))
	add(text_w("Lv") + 2, 11, lambda im, x, y: im.text("Lv", x, y, 0xffffff))  # 29 level glyph
	add(8, 10, lambda im, x, y: im.shape("arrow", x, y, 8, 10, 0xffe040))       # 30 arrow (points right)
	add(6, 30, lambda im, x, y: im.shape("rect", x, y, 6, 30, 0x4fc7ff))        # 31 panel ornament
	add(14, 14, lambda im, x, y: im.shape("star", x, y, 14, 14, 0xff3020))      # 32 critical burst
	glyph("!", 2)                                                            # 33 critical "!"
	add(12, 12, lambda im, x, y: im.shape("tri", x, y, 12, 12, 0xff8020))       # 34 excitement
	for d in "0123456789": glyph(d, 1)                                       # 35-44
	glyph("%", 1); glyph("-", 0); glyph("+", 0); glyph("?", 1)               # 45-48
	add(10, 10, lambda im, x, y: im.shape("diamond", x, y, 10, 10, 0xb060e0))   # 49 trait
	add(10, 10, lambda im, x, y: im.shape("star", x, y, 10, 10, 0x40a0ff))      # 50 learned skill
	add(10, 10, lambda im, x, y: im.shape("ellipse", x, y, 10, 10, 0xff5040))   # 51 element skill
	add(12, 12, lambda im, x, y: im.shape("ellipse", x, y, 12, 12, 0xffd020))   # 52 gold
	add(12, 12, lambda im, x, y: im.shape("penta", x, y, 12, 12, 0xc0c0ff))     # 53 medal
	add(1, 1, lambda im, x, y: None); add(1, 1, lambda im, x, y: None)       # 54, 55 unused
	glyph("-", 2)                                                            # 56
	for d in "0123456789": glyph(d, 2)                                       # 57-66
	add(1, 1, lambda im, x, y: None)                                         # 67 unused
	add(12, 12, lambda im, x, y: (im.rect(x, y, 12, 3, 0x4fc7ff), im.rect(x, y, 3, 12, 0x4fc7ff)))  # 68 panel corner
	return pack(icons, 128)

def pack(icons, width):  # shelf packing -> image, [x, y, w, h] rows
	x = y = shelf = 0
	rects = []
	for w, h, f in icons:
		if x + w > width: x, y, shelf = 0, y + shelf, 0
		rects.append([x, y, w, h]); x += w; shelf = max(shelf, h)
	img = Img(width, y + shelf)
	for (w, h, f), (x, y, _, _) in zip(icons, rects): f(img, x, y)
	return img, rects

def items_sheet():  # 45 icons of 16x16 (rects must stay <= 127: signed bytes)
	img, rects = Img(128, 96), []
	for i in range(45):
		x, y = i % 8 * 16, i // 8 * 16
		rects.append([x, y, 16, 16])
		if i < 9: img.rect(x + 6, y + 1, 4, 3, DARK); img.shape("rect", x + 3, y + 3, 10, 12, [0xe03030, 0xf06060, 0xff9090, 0x3060e0, 0x60a0ff, 0xa040d0, 0xd080ff, 0xffd020, 0x40c040][i])
		elif i < 12: img.shape("ellipse", x + 1, y + 1, 14, 14, [0xe03030, 0x3060e0, 0xffd020][i - 9])
		elif i < 14: img.shape("tri", x + 1, y + 1, 14, 14, [0xff9030, 0xff5000][i - 12])
		elif i < 16: img.shape("rect", x + 4, y + 1, 8, 14, [0xa0a0a0, 0x606060][i - 14])
		elif i < 32: img.shape("diamond", x + 1, y + 1, 14, 14, hue(i, 16))
		elif i == 32: img.shape("rect", x + 1, y + 3, 14, 11, 0xa06030)
		elif i == 33: img.shape("rect", x + 6, y + 1, 4, 14, 0xffd020); img.rect(x + 8, y + 10, 5, 3, 0xffd020)
		elif i == 34: img.shape("star", x, y, 16, 16, 0xb040ff)
		elif i < 40: img.shape("ellipse", x + 1, y + 1, 14, 14, hue(i - 35, 5, .5)); img.shape("ellipse", x + 5, y + 5, 6, 6, 0xffffff)
		else: img.shape("ellipse", x + 2, y, 12, 16, ELEM_RGB[i - 40])
	return img, rects

# ---------------------------------------------------------------- sprites
def species_sprite(e):  # 21 groups; rows 3g (shape), 3g+1 (spark), 3g+2 (downed); layer and block n use row n
	img = Img(150, 150)
	table, frames, blocks = [], [], []
	spark, down = [36, 120, 12, 12], [60, 120, 30, 14]
	img.shape("star", 36, 120, 12, 12, 0xffffff)
	img.shape("ellipse", 60, 120, 30, 14, 0x808080)
	for g in range(21):
		x, y = g % 5 * 30, g // 5 * 30
		grade = LOCAL[g][0] if g < 20 else 7
		size = min(30, 16 + 2 * grade)
		img.shape(ELEM_SHAPE[e], x + (30 - size) // 2, y + 30 - size, size, size, hue(g, 21))
		n = 3 * g
		table += [[x, y, 30, 30], spark, down]
		frames += [[[n, -15, -30, 0]], [[n, -11, -30, 0], [n + 1, -2, -26, 0]], [[n + 2, -15, -14, 0]]]
		blocks += [[[n, 8]], [[n + 1, 3], [n, 2], [n + 1, 3]], [[n + 2, 10]]]
	sprite("data/npc2/%d" % e, img, table, frames, blocks)

def egg_sprite():  # blocks 17-21 map egg, 23-27 egg idle, 28-32 hatching (element = block % 5 there)
	img = Img(120, 26)
	for e in range(5): img.shape("ellipse", e * 20, 0, 20, 26, ELEM_RGB[e])
	img.shape("star", 100, 3, 20, 20, 0xffffff)
	table = [[e * 20, 0, 20, 26] for e in range(5)] + [[100, 3, 20, 20]]
	frames = [[[e, -10, -26, 0]] for e in range(5)] + [[[e, -12, -26, 0]] for e in range(5)] + [[[e, -8, -26, 0]] for e in range(5)] + [[[5, -10, -23, 0]]]
	blocks = []
	for b in range(33):
		e = (b - 28) % 5
		blocks.append([[5 + e, 2], [10 + e, 2], [5 + e, 2], [10 + e, 2], [e, 3], [15, 4]] if b >= 28 else [[(b - 23) % 5 if b >= 23 else (b - 17) % 5, 10]])
	sprite("data/npc0/56", img, table, frames, blocks)

def effect_sprite(k):  # battle/s0..s4: blocks 0-4 (tier); s5: blocks 0-23 (skills 25-48). layer 0 = impact, 1 = skip
	rgb = ELEM_RGB[k] if k < 5 else 0xf0f0ff
	img = Img(80, 32)
	img.shape("star", 0, 0, 8, 8, 0xffffff)
	for i, sz in enumerate((16, 24, 32)): img.shape("star", [8, 24, 48][i], 0, sz, sz, rgb)
	table = [[0, 0, 8, 8], [8, 0, 16, 16], [24, 0, 24, 24], [48, 0, 32, 32]]
	frames = [[[0, -4, -19, 0]], [[0, -4, -19, 0]], [[1, -8, -23, 0]], [[2, -12, -27, 0]], [[3, -16, -31, 0]]]
	frames += [[[3, -16 + 14 * i - 7 * t, -31 + (i % 2) * 6, 0] for i in range(t + 1)] for t in range(5)]
	blocks = [[[2, 1], [3, 1], [0, 1], [5 + b % 5, 3], [3, 1]] for b in range(5 if k < 5 else 24)]
	sprite("data/battle/s%d" % k, img, table, frames, blocks, as_bytes=False)

def small_sprites():
	img = Img(18, 24); img.shape("ellipse", 0, 0, 18, 24, 0xff8040)       # race runner: 0 = menu, 1 = race
	sprite("data/npc0/67", img, [[0, 0, 18, 24]], [[[0, -9, -24, 0]], [[0, -9, -28, 0]]], [[[0, 6], [1, 6]], [[0, 2], [1, 2]]])
	img = Img(41, 60); img.shape("rect", 0, 0, 6, 60, 0x906030); img.shape("rect", 6, 0, 35, 8, 0xe03030)  # finish pole, banner
	sprite("data/brow/m1", img, [[0, 0, 6, 60], [6, 0, 35, 8]], [[[0, 0, 0, 0]]], [[[0, 1]]])
	img = Img(60, 8); img.shape("rect", 0, 0, 30, 8, 0x3060e0); img.shape("rect", 30, 0, 30, 8, 0xffe040)  # paddle (layer 4 = hit)
	sprite("data/npc2/38", img, [[0, 0, 30, 8], [30, 0, 30, 8]], [[[0, -20, -25, 0]]] * 4 + [[[1, -20, -25, 0]]], [[[3, 1]]])

def tiles(n):  # 8 tiles of 20x20: grass, path, water, wall, encounter grass, door/exit, tree, floor
	img = Img(160, 20)
	tint = [0, 20, -30, -50, 40][n]
	def t(c): return tuple(max(0, min(255, (c >> s & 255) + tint)) for s in (16, 8, 0))
	def rgb(c): r, g, b = t(c); return r << 16 | g << 8 | b
	for i, c in enumerate([0x60c050, 0xd8c090, 0x3070d0, 0x707080, 0x60c050, 0x707080, 0x60c050, 0xc0a070]):
		img.rect(i * 20, 0, 20, 20, rgb(c))
	for dx in (2, 8, 14): img.shape("tri", 80 + dx, 6, 5, 10, rgb(0x208020), None)  # tall grass
	img.rect(104, 4, 12, 16, rgb(0x402010))                                      # door
	img.shape("ellipse", 122, 2, 16, 16, rgb(0x206020))                           # tree
	save("data/map/%d" % n, img)

# ---------------------------------------------------------------- map layouts (MapScene)
# data/map/map<N>.d: tile rows (indexes into the 20 px tiles of data/map/<tiles>), the kind of each
# tile index (0 walk, 1 blocked, 2 encounter area), actors {group, kind, x, y, layer in data/npc1/1,
# param, param2}, exits {x, y, map, x, y}, the lines of TALK actors (param = line).
# Group 0 = objects (EGG param = incubator slot, shown while it holds an egg), 1 = people.
# SHOP: initShop(param, param2); GAME: mini-game param at level param2; PURCHASE: group param;
# FIGHT: party of boss<param>.d, completes mission param2; MISSION: gives mission param.
TILE_CHARS = '.=~#"<T,'  # as tiles(): grass, path, water, wall, encounter grass, door/exit ('>' too), tree, floor
TILE_KINDS = [0, 0, 1, 1, 2, 0, 1, 0]
TALK, SHOP, STORAGE, HATCHERY, SAVE, GAME, PURCHASE, FIGHT, EGG, MISSION = range(10)
LAYOUTS = [
	dict(start=[9, 8], rows=[
		"TTTTTTTTTTTTTTTTTTTT",
		"T..................T",
		"T.####....####.....T",
		"T.####....####.....T",
		"T..................T",
		"T..,,,,,,,,,,,,,...T",
		"T..,,,,,,,,,,,,,...T",
		"T==================>",
		"T..,,,,,,,,,,,,,...T",
		"T..,,,,,,,,,,,,,...T",
		"T..................T",
		"T.####...~~~.####..T",
		"T.####...~~~.####..T",
		"T..................T",
		"TTTTTTTTTTTTTTTTTTTT"],
		actors=[[1, SHOP, 2, 4, 0, 0, 2], [1, SHOP, 4, 4, 1, 0, 1], [1, STORAGE, 10, 4, 2, 0, 0], [1, HATCHERY, 12, 4, 3, 0, 0]]
			+ [[0, EGG, 14 + k, 1, 17, k, 0] for k in range(5)] + [[0, SAVE, 17, 8, 4, 0, 0]]
			+ [[1, PURCHASE, 2 + 2 * k, 10, 5 + k, k, 0] for k in range(3)]
			+ [[1, GAME, 12 + 2 * k, 10, 8 + k, k, 0] for k in range(4)]
			+ [[1, MISSION, 7, 4, 14, 0, 0], [1, TALK, 6, 8, 15, 0, 0]],
		exits=[[19, 7, 1, 1, 7]],
		lines=["Chào mừng đến làng! Nhấn nút 5 để nói chuyện, phím mềm phải để mở menu."]),
	dict(start=[1, 7], rows=[
		"TTTTTTTTTTTTTTTTTTTT",
		'T""""""....""""""..T',
		'T""""""....""""""..T',
		'T"""".......""""...T',
		"T.......TT.........T",
		'T..""""....""""....T',
		'T..""""....""""....T',
		"<==================>",
		'T..""""....""""....T',
		'T..""""....""""....T',
		"T.......TT.........T",
		'T"""".......""""...T',
		'T""""""....""""""..T',
		'T""""""....""""""..T',
		"TTTTTTTTTTTTTTTTTTTT"],
		actors=[[1, TALK, 9, 6, 15, 0, 0]], exits=[[0, 7, 0, 18, 7], [19, 7, 2, 1, 7]],
		lines=["Trong cỏ cao có Sủng Vật hoang dã!"]),
	dict(start=[1, 7], rows=[
		"TTTTTTTTTTTTTTTTTTTT",
		"T~~~~~~~~~~~~~~~~~~T",
		"T~~~~TTTTTTTT~~~~~~T",
		"T..................T",
		'T.""""""...""""""..T',
		'T.""""""...""""""..T',
		"T..................T",
		"<==================>",
		"T..................T",
		'T.""""""...""""""..T',
		'T.""""""...""""""..T',
		"T..................T",
		"T~~~~~~TTTTTT~~~~~~T",
		"T~~~~~~~~~~~~~~~~~~T",
		"TTTTTTTTTTTTTTTTTTTT"],
		actors=[[1, FIGHT, 10, 6, 12, 2, 1], [1, MISSION, 3, 6, 14, 1, 0]], exits=[[0, 7, 1, 18, 7], [19, 7, 3, 1, 7]],
		lines=[]),
	dict(start=[1, 7], rows=[
		"####################",
		"#,,,,,,,,,,,,,,,,,,#",
		'#,""""",,,,,""""",,#',
		'#,""""",,,,,""""",,#',
		"#,,,,,,,,##,,,,,,,,#",
		"#,,,,,,,,,,,,,,,,,,#",
		"#,,,,,,,,,,,,,,,,,,#",
		"<,,,,,,,,,,,,,,,,,,#",
		"#,,,,,,,,,,,,,,,,,,#",
		"#,,,,,,,,,,,,,,,,,,#",
		"#,,,,,,,,##,,,,,,,,#",
		'#,""""",,,,,""""",,#',
		'#,""""",,,,,""""",,#',
		"#,,,,,,,,,,,,,,,,,,#",
		"####################"],
		actors=[[1, FIGHT, 17, 7, 13, 3, 2], [1, MISSION, 3, 6, 14, 2, 0]], exits=[[0, 7, 2, 18, 7]],
		lines=[]),
]
# data/npc1/1 layers: shops (buy, sell), storage, hatchery, save point, purchases 0-2, mini-games
# 0-3, trainer, boss, mission giver, villager, spare; 17-21 the eggs of elements 0-4.
ACTOR_LOOKS = [("rect", 0xff8c00), ("rect", 0xc87820), ("diamond", 0x8040c0), ("penta", 0xff80c0), ("star", 0x20e0e0),
	("tri", 0xffd700), ("tri", 0xe0b000), ("tri", 0xb09000), ("ellipse", 0xff2020), ("ellipse", 0xe02060),
	("ellipse", 0xc04000), ("ellipse", 0x800000), ("rect", 0x402020), ("star", 0x400060), ("rect", 0xffffff),
	("rect", 0x40a040), ("rect", 0x808080)] + [("ellipse", c) for c in ELEM_RGB]

def map_files():
	for n, m in enumerate(LAYOUTS):
		rows = [[TILE_CHARS.index(c.replace(">", "<")) for c in r] for r in m["rows"]]
		assert len(rows) == 15 and all(len(r) == 20 for r in rows)
		for a in m["actors"] + [[0, 0] + m["start"]]: assert TILE_KINDS[rows[a[3]][a[2]]] != 1, (n, a)
		write("data/map/map%d.d" % n, b2(rows) + b1(TILE_KINDS) + b2(m["actors"]) + b2(m["exits"]) + strs(m["lines"]))
	img = Img(80, 20)  # the player: facing down, up, left, right, a dark mark on that side
	for k, (mx, my) in enumerate(((8, 14), (8, 2), (2, 8), (14, 8))):
		img.shape("ellipse", k * 20 + 2, 1, 16, 18, 0xe03030); img.rect(k * 20 + mx, my, 4, 4, DARK)
	sprite("data/npc1/0", img, [[k * 20, 0, 20, 20] for k in range(4)], [[[k // 2, 0, -(k % 2), 0]] for k in range(8)], [[[0, 1]]])
	img = Img(120, 80)  # 6 looks a row, so the byte rects stay below 128
	for k, (kind, rgb) in enumerate(ACTOR_LOOKS):
		img.shape(kind, k % 6 * 20 + 2, k // 6 * 20 + (3 if k >= 17 else 1), 16, 18 if k < 17 else 16, rgb)
	sprite("data/npc1/1", img, [[k % 6 * 20, k // 6 * 20, 20, 20] for k in range(len(ACTOR_LOOKS))],
		[[[k, 0, 0, 0]] for k in range(len(ACTOR_LOOKS))], [[[0, 1]]])

def images():
	img, rects = ui(); save("data/ui", img); write("data/ui_m.d", s2(rects))
	img, rects = items_sheet(); save("data/item", img); write("data/item_m.d", b2(rects))
	img = Img(12, 12); img.shape("ellipse", 0, 0, 12, 12, 0xe03030); save("data/ball", img)
	img = Img(90, 14, 0xffd020); img.shape("arrow", 38, 2, 10, 10, 0xffffff); save("data/ll", img)  # level-up band
	for e in range(5):
		img = Img(320, 80, 0xb8e0f8); img.rect(0, 50, 320, 30, ELEM_RGB[e]); save("data/battle/%d" % e, img)
	for i, (word, rgb) in enumerate((("OK", 0x30b040), ("X", 0xd03030))):
		img = Img(60, 18, rgb); img.text(word, (60 - text_w(word)) // 2, 4, 0xffffff); save("data/brow/i%d" % i, img)
	for s in range(7):
		img = Img(14, 14); img.shape("ellipse", 0, 0, 14, 14, [0x8040c0, 0x40c040, 0xffe040, 0xff80c0, 0xff8020, 0x404040, 0x80e0ff][s]); save("data/brow/e%d" % s, img)
	img = Img(30, 20); img.shape("rect", 0, 0, 30, 20, 0xa06030); save("data/brow/m0", img)      # catch-game goal box
	img = Img(64, 48); img.shape("rect", 0, 0, 64, 48, 0xffe040); save("data/brow/m2", img)      # picked box
	img = Img(64, 48); img.shape("rect", 0, 0, 64, 48, 0xa06030); save("data/brow/m3", img)      # cover box
	img = Img(40, 16); img.shape("ellipse", 0, 0, 40, 16, 0xffffff, 0xd0d8e0); save("data/cloud", img)
	img = Img(240, 40); img.shape("rect", 0, 0, 240, 40, 0x50b040); save("data/map/5", img)      # catch-game ground
	write("data/gamee.data", s2([[0, 0, 240, 40]]) + s3([[[0, -120, 80, 0]]]) + s3([[[0, 1]]]))
	for n in range(5): tiles(n)
	for e in range(5): species_sprite(e)
	egg_sprite(); small_sprites()
	for k in range(6): effect_sprite(k)

def midi():  # silent: one track, one bar rest, end of track
	trk = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x83\x00\xff\x2f\x00"
	for t in range(10):
		write("music/%d.mid" % t, b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(trk)) + trk)

def check():
	for s in SP:
		r = growth(s)
		assert r[0] >= 1 and all(r[c] + r[c + 7] * 70 // 10 <= 127 for c in (2, 3, 4)) and 0 <= r[5] <= 7
		m = materials(s)
		if s["evo"] or s["id"] in EGGS:
			assert len(m) >= 4 and len(m) % 2 == 0 and all(0 <= v < 70 for v in m[2::2]) and all(0 < v <= 99 for v in m[3::2])
		if s["evo"]: assert m[1] == s["id"] + 1 and growth(SP[s["id"] + 1])[6] == s["elem"]
		if s["id"] in EGGS: assert m[0] == 0
	assert len(location_names()) >= 49 and all(0 <= m["music"] <= 9 and m["lv"][0] >= 1 for m in MAPS)
	assert all(skill_params(k)[0] != 0 for k in range(49))

def main():
	check()
	write("data/data.d", data_d())
	write("data/shop.d", shop_d())
	write("data/box.d", b2(BOX))
	write("data/book.d", b2([[s for s in range(e * 20, e * 20 + 20)] for e in range(5)]))
	for i, m in enumerate(MAPS):
		lv, spread = m["lv"]
		write("data/map/m%d.d" % i, b1([m["elem"], lv, spread] + m["wild"]) + b1([]) + b2([]))
		write("data/map/boss%d.d" % i, b1([m["elem"], m["boss"][1], 0] + m["wild"]) + b1([]) + b2([m["boss"]]))
	write("data/gamec.d", strs(["Lật hai thẻ giống nhau để ghép cặp. Nhớ vị trí các thẻ trước khi chúng úp lại. Sai quá số lần cho phép thì thua."]))
	write("data/gamed.d", strs(["Sủng Vật trốn vào các hộp rồi hộp đổi chỗ. Hãy chọn đúng hộp có Sủng Vật cần tìm. Thắng đủ số lần để nhận thưởng."]))
	images()
	map_files()
	midi()

if __name__ == "__main__":
	main()
