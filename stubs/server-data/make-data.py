#!/usr/bin/env python3
# Stand-in data for the local package server (stubs/com/rendalia/server/LocalPackageServer.java):
# writes the small package files it serves, one folder a kind. Run from this folder: python3 make-data.py
# Zip entries get a fixed date, so a rerun gives the same bytes (and md5).
import json, os, struct, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
DATE = (2020, 1, 1, 0, 0, 0)


def png(width, height, pixel):
    rows = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))
    chunk = lambda kind, data: struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def gif(width, height, colors, frames, delay):
    # an animated GIF, looping; colors: 4 (r, g, b), frames: one colour index a pixel, row by row.
    # The LZW data sends each pixel as a literal 3-bit code, with a clear code every two pixels
    # so the code table never grows past 3 bits.
    out = b'GIF89a' + struct.pack('<HHBBB', width, height, 0x81, 0, 0) + bytes(sum(colors, ()))
    out += b'!\xff\x0bNETSCAPE2.0\x03\x01\x00\x00\x00'
    for frame in frames:
        codes = [c for i in range(0, len(frame), 2) for c in [4] + frame[i:i + 2]] + [5]
        bits = sum(c << (3 * i) for i, c in enumerate(codes))
        data = bits.to_bytes((3 * len(codes) + 7) // 8, 'little')
        out += b'!\xf9\x04\x00' + struct.pack('<H', delay // 10) + b'\x00\x00'
        out += b',' + struct.pack('<HHHHB', 0, 0, width, height, 0) + b'\x02'
        out += b''.join(bytes([len(data[i:i + 255])]) + data[i:i + 255] for i in range(0, len(data), 255)) + b'\x00'
    return out + b';'


def write(path, data):
    path = os.path.join(HERE, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def write_zip(path, entries):
    path = os.path.join(HERE, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            z.writestr(zipfile.ZipInfo(name, DATE), data)


# skin: meta.json with the keys SkinPackage.toJson() writes, plus its background image; the .png beside
# the zip is the preview the server hands out
background = png(32, 16, lambda x, y: (20 + 4 * y, 60 + 3 * x, 160))
colors = dict(menuBarSeparatorColor='#19ffffff', menuBarBtnColor='#ffffff', menuBarBkColor='#2a5db0',
              menuBarBtnGiftColor='#ffffff', menuBarBtnGiftDotColor='#ff4040', keyboardBkColor='#1c3f7a',
              keyboardGapColor='#16325f', keyboardKeyTextColor='#ffffff', keyboardKeyShiftIconColor='#ffffff',
              keyboardKeyDeleteIconColor='#ffffff', keyboardKeyDeleteIconBkColor='#2a5db0',
              keyboardKeyEnterBkColor='#3b7ae0', keyboardKeyEnterIconColor='#ffffff',
              keyboardKeySpaceBkColor='#2a5db0', keyboardKeyPressedColor='#553b7ae0',
              keyboardHintStartColor='#00000000', keyboardHintEndColor='#00000000',
              keyboardPanelBkColor='#000000', keyboardDialogBkColor='#000000')
meta = dict(type=2, id='1', name='Blue', logoResName='logo_1', keyboardBkImage='background.png', **colors)
write_zip('skins/blue.zip', [('meta.json', json.dumps(meta, indent=1)), ('background.png', background)])
write('skins/blue.png', background)

# language: a zip holding <locale>.dict, unpacked by LanguageManager to <path>.dir
write_zip('languages/en_US.zip', [('en_US.dict', 'the\nof\nand\nkeyboard\nhello\n')])
write_zip('languages/fr.zip', [('fr.dict', 'le\nde\net\nclavier\nbonjour\n')])

# dictionary: dictionaries/<category>/<name>--<locale>.dict
write('dictionaries/Places/cities--en_US.dict', b'London\nParis\nTokyo\nNairobi\nLima\n')

# sticker package: meta.json as ExpressionPkgParser reads it (the JSON names of ExpressionPkgInfo and
# ExpressionItem; paths relative to the zip) and its images
cat = lambda tint: png(24, 24, lambda x, y: (tint, 120 + 5 * (x % 2), 90 + 6 * (y % 3)))
pkg = dict(id='cats', name='cats', title=dict(zz='Cats', en='Cats'), icon='cat1.png', category=3,
           res=[dict(path='cat1.png', type=0, hint=dict(en='cat')), dict(path='cat2.png', type=0, hint=dict(en='cats'))])
write_zip('stickers/cats.zip', [('meta.json', json.dumps(pkg, indent=1)), ('cat1.png', cat(200)), ('cat2.png', cat(240))])
write('stickers/cats.png', cat(200))
# a GIF package (category 1, the palette's GIF tab) with one GIF item (type 3): an 8x8 square blinking
# red and blue. Named to sort after cats, which stays the first package.
blink = gif(8, 8, [(255, 0, 0), (0, 0, 255), (0, 0, 0), (255, 255, 255)], [[0] * 64, [1] * 64], 200)
pkg = dict(id='wink', name='wink', title=dict(zz='Wink', en='Wink'), icon='wink.gif', category=1,
           res=[dict(path='wink.gif', type=3, hint=dict(en='wink'))])
write_zip('stickers/wink.zip', [('meta.json', json.dumps(pkg, indent=1)), ('wink.gif', blink)])

# app update: update/<name>-<versionCode>.apk (a placeholder, not an installable apk)
write('update/rendalia-ime-2.apk', b'placeholder update package, version code 2\n')

# custom-emotion pack (the sticker store's packs): one folder an animation, its meta.json as AnimationPackage
# reads it; a layer whose src is "0" is the user's face, the others are the folder's images
star = png(20, 20, lambda x, y: (250, 200, 40))
frames = [dict(layers=[dict(src='0', size=dict(width=120, height=120), transform=dict(transX=40, transY=40 + 20 * i)),
                       dict(src='star.png', transform=dict(transX=20 + 60 * i, transY=10))]) for i in range(3)]
anim = dict(name='jump', size=dict(width=200, height=200), interval=100, frames=frames)
write_zip('emotions/jump.zip', [('jump/', b''), ('jump/meta.json', json.dumps(anim, indent=1)), ('jump/star.png', star)])
write('emotions/jump.png', star)
